/*
 * Holds one order as twenty string values fixed at construction. Each value has a getter and none
 * has a setter, so an instance never changes after it is built. Amounts, dates and image names all
 * stay text, and no parsing or checking happens here.
 */
package torlerix.app.mystyle;

public class Orders {
    /**
     * There are six image slots, image1 to image6. These are the same numbered key names that
     * OrderImages builds from "image" plus its position.
     */
    private String mid, status, orderGivenBy, orderGivenFor, item, measurement, notes, orderDate, deadLineDate, deliveredDate, tags, amount, paid, balance, image1, image2, image3, image4, image5, image6;

    /**
     * Arguments are stored by position, and null is kept as given. All twenty are String, so two
     * swapped arguments still compile and silently land in the wrong fields.
     */
    public Orders(String mid, String status, String orderGivenBy, String orderGivenFor, String item, String measurement, String notes, String orderDate, String deadLineDate, String deliveredDate, String tags, String amount, String paid, String balance, String image1, String image2, String image3, String image4, String image5, String image6) {
        this.mid = mid;
        this.status = status;
        this.orderGivenBy = orderGivenBy;
        this.orderGivenFor = orderGivenFor;
        this.item = item;
        this.measurement = measurement;
        this.notes = notes;
        this.orderDate = orderDate;
        this.deadLineDate = deadLineDate;
        this.deliveredDate = deliveredDate;
        this.tags = tags;
        this.amount = amount;
        this.paid = paid;
        this.balance = balance;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
        this.image5 = image5;
        this.image6 = image6;
    }

    public String getMid() {
        return mid;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderGivenBy() {
        return orderGivenBy;
    }

    public String getOrderGivenFor() {
        return orderGivenFor;
    }

    public String getItem() {
        return item;
    }

    public String getMeasurement() {
        return measurement;
    }

    public String getNotes() {
        return notes;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getDeadLineDate() {
        return deadLineDate;
    }

    public String getDeliveredDate() {
        return deliveredDate;
    }

    public String getTags() {
        return tags;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaid() {
        return paid;
    }

    public String getBalance() {
        return balance;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getImage4() {
        return image4;
    }

    public String getImage5() {
        return image5;
    }

    public String getImage6() {
        return image6;
    }
}
