#!/usr/bin/env python3
"""Stand-in for the shop's backend (ApiConfig's api.php, otp.php, api_get_orders.php, api_del_image.php,
api_feedback.php and images/<name>.png) and for its SMS gateway, for tests and tries on this machine.
The app keeps its own https URLs; the JVM's https.proxyHost/https.proxyPort send them here, and this
answers inside the tunnel with a certificate for ApiConfig's host that it makes at start (openssl) and
names in its output, for the client to trust. It loads its customers and orders from data.json beside it, works on a copy of images/, and writes each
SMS that it would send, and each feedback it gets, to its output.
Usage: backend.py PORT"""
import json, os, random, shutil, ssl, subprocess, sys, tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json")))
WORK = tempfile.mkdtemp(prefix="mystyle-backend-")
IMAGES = os.path.join(WORK, "images")
shutil.copytree(os.path.join(HERE, "images"), IMAGES)
SLOTS = ["image%d" % n for n in range(1, 7)]
HOST, FOLDER = "backend.example", "/allprojects/app/"
CERT, KEY = os.path.join(WORK, "cert.pem"), os.path.join(WORK, "key.pem")
subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=" + HOST,
                "-addext", "subjectAltName=DNS:" + HOST, "-keyout", KEY, "-out", CERT], check=True, capture_output=True)
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
TLS.load_cert_chain(CERT, KEY)


def say(line):
    print(line, flush=True)


class Backend(BaseHTTPRequestHandler):
    tls = False

    def do_CONNECT(self):
        if self.path != HOST + ":443":
            return self.send_error(404)
        self.send_response(200)
        self.end_headers()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile, self.wfile = self.connection.makefile("rb"), self.connection.makefile("wb")
        self.tls, self.close_connection = True, False

    def do_GET(self, form=None):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        query.update(form or {})
        if not self.tls or self.headers.get("Host") != HOST or not url.path.startswith(FOLDER):
            return self.send_error(404)
        folder, name = url.path.rsplit("/", 1)
        if folder + "/" == FOLDER + "images/":
            return self.image(name)
        handler = {"api.php": self.customers, "otp.php": self.otp, "api_get_orders.php": self.orders,
                   "api_del_image.php": self.delete_image, "api_feedback.php": self.feedback}.get(name)
        if handler is None:
            return self.send_error(404)
        self.reply(200, "application/json", json.dumps(handler(query)).encode())

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        self.do_GET({k: v[0] for k, v in parse_qs(body).items()})

    def reply(self, status, kind, body):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def image(self, name):
        path = os.path.join(IMAGES, os.path.basename(name))
        if not os.path.isfile(path):
            return self.send_error(404)
        self.reply(200, "image/png", open(path, "rb").read())

    def customers(self, q):
        found = [c for c in DATA["customers"] if c["mobile"] == q.get("mobile")]
        return {"data": found} if found else {"msg": "No record found"}

    def otp(self, q):
        code = "%04d" % random.randint(0, 9999)
        say("SMS to %s: %s" % (q.get("mobile", ""), code))
        return {"otp": code}

    def orders(self, q):
        return {"data": [{k: v for k, v in o.items() if k != "cid"} for o in DATA["orders"] if o["cid"] == q.get("cid")]}

    def delete_image(self, q):
        name = q.get("imagename", "")
        for order in DATA["orders"]:
            for slot in SLOTS:
                if name and order.get(slot) == name:
                    del order[slot]
                    path = os.path.join(IMAGES, os.path.basename(name) + ".png")
                    if os.path.exists(path):
                        os.remove(path)
                    return {"msg": "Image deleted successfully"}
        return {"msg": "Image not found"}

    def feedback(self, q):
        order = next((o for o in DATA["orders"] if o["mid"] == q.get("orderid")), None)
        if order is None or not q.get("feedback"):
            return {"msg": "Feedback not saved"}
        order.setdefault("feedback", []).append(q["feedback"])
        say("Feedback on order %s: %s" % (order["mid"], q["feedback"]))
        return {"msg": "Thank you for your feedback"}

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Backend)
    say("certificate " + CERT)
    say("backend stand-in listening on 127.0.0.1:%d" % server.server_port)
    server.serve_forever()
