/*
 * Shows a list of orders in a RecyclerView, one card per order, with a collapsed summary that
 * expands to show all details. onCreateViewHolder inflates item_order and builds a ViewHolder,
 * which finds the views and attaches click handlers once per holder. onBindViewHolder then fills
 * the texts and six Picasso images for the row's order and collapses the card again. The holder's
 * handlers look up the order through getAdapterPosition into the shared orders field. From there
 * they open the feedback screen, open OrderImages for one image slot, or confirm and call delImage
 * to delete that slot's image on the server.
 */
package torlerix.app.mystyle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import torlerix.app.mystyle.api.ApiConfig;
import torlerix.app.mystyle.api.ApiConnection;
import torlerix.app.mystyle.api.OnApiResponseListener;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds Orders entries to item_order cards and owns the expand/collapse, image-open and
 * image-delete behaviour for each card.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    /**
     * Holds the order most recently looked up by a bind or a click handler; each use reassigns it
     * right before reading it.
     */
    Orders orders;
    /**
     * The list is kept by reference, so getItemCount and every click lookup see changes the caller
     * makes to it.
     */
    private List<Orders> ordersList;
    private Context context;

    /**
     * The context is used for Picasso, toasts, dialogs and startActivity, and the image handlers
     * cast it to Activity, so it must be the hosting Activity.
     */
    public OrderAdapter(Context mContext, List<Orders> ordersList) {
        context = mContext;
        this.ordersList = ordersList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView can add the view itself when it
        // lays out the row.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Fills each date string only when its raw value is non-empty; otherwise the label is
        // followed by an empty string.
        orders = ordersList.get(position);
        String DeliverDate = "", OrderDate = "", DeadlineDate = "";

        // dates arrive as unix timestamps in seconds
        if (!TextUtils.isEmpty(orders.getOrderDate())) {
            // The raw value is Unix seconds, multiplied by 1000 into the milliseconds Date
            // expects; for example "1500000000" becomes 1500000000000 ms. It is formatted as
            // dd-MM-yyyy HH:mm in the device time zone, and a non-numeric string makes
            // Long.parseLong throw NumberFormatException.
            Date date = new Date(Long.parseLong(orders.getOrderDate()) * 1000);
            OrderDate = DateFormat.format("dd-MM-yyyy HH:mm", date).toString();
        }
        if (!TextUtils.isEmpty(orders.getDeadLineDate())) {
            Date dateDeadline = new Date(Long.parseLong(orders.getDeadLineDate()) * 1000);
            DeadlineDate = DateFormat.format("dd-MM-yyyy HH:mm", dateDeadline).toString();
        }

        if (!TextUtils.isEmpty(orders.getDeliveredDate())) {
            Date dateDeliver = new Date(Long.parseLong(orders.getDeliveredDate()) * 1000);
            DeliverDate = DateFormat.format("dd-MM-yyyy HH:mm", dateDeliver).toString();
        }
        // Each slot loads IMAGE_URL plus the stored image name plus ".png", so a name "abc" loads
        // IMAGE_URL + "abc.png". The placeholder shows while the image loads.
        Picasso.with(context).load(ApiConfig.IMAGE_URL + orders.getImage1() + ".png").placeholder(R.drawable.ic_image_black_24dp).into(holder.Image1);
        Picasso.with(context).load(ApiConfig.IMAGE_URL + orders.getImage2() + ".png").placeholder(R.drawable.ic_image_black_24dp).into(holder.Image2);
        Picasso.with(context).load(ApiConfig.IMAGE_URL + orders.getImage3() + ".png").placeholder(R.drawable.ic_image_black_24dp).into(holder.Image3);
        Picasso.with(context).load(ApiConfig.IMAGE_URL + orders.getImage4() + ".png").placeholder(R.drawable.ic_image_black_24dp).into(holder.Image4);
        Picasso.with(context).load(ApiConfig.IMAGE_URL + orders.getImage5() + ".png").placeholder(R.drawable.ic_image_black_24dp).into(holder.Image5);
        Picasso.with(context).load(ApiConfig.IMAGE_URL + orders.getImage6() + ".png").placeholder(R.drawable.ic_image_black_24dp).into(holder.Image6);

        // Item and order id share one TextView, separated by a newline.
        holder.tvItem.setText("Item : " + orders.getItem() + "\nOrder Id: " + orders.getMid());
        holder.tvStatus.setText("Status : " + orders.getStatus());
        holder.tvOrderDate.setText("Order Date : " + OrderDate);
        holder.tvDeliveryDate.setText("Delivery Date : " + DeliverDate);
        holder.tvOrderGivenBy.setText("Order Given By : " + orders.getOrderGivenBy());
        holder.tvOrderGivenFor.setText("Order Given For : " + orders.getOrderGivenFor());
        holder.tvMeasurement.setText("Measurement : " + orders.getMeasurement());
        holder.tvDeadLineDate.setText("DeadLine Date : " + DeadlineDate);
        holder.tvNotes.setText("Notes : " + orders.getNotes());
        holder.tvTags.setText("Tags : " + orders.getTags());
        holder.tvAmount.setText("Amount : " + orders.getAmount());
        holder.tvPaid.setText("Paid : " + orders.getPaid());
        holder.tvBalance.setText("Balance : " + orders.getBalance());

        // Recycled holders may still be expanded from an earlier row, so every bind collapses the
        // card to its summary fields.
        holder.tvOrderGivenBy.setVisibility(View.GONE);
        holder.tvOrderGivenFor.setVisibility(View.GONE);
        holder.tvMeasurement.setVisibility(View.GONE);
        holder.tvDeadLineDate.setVisibility(View.GONE);
        holder.tvNotes.setVisibility(View.GONE);
        holder.tvTags.setVisibility(View.GONE);
        holder.tvAmount.setVisibility(View.GONE);
        holder.tvPaid.setVisibility(View.GONE);
        holder.tvBalance.setVisibility(View.GONE);
        // btnLess visibility doubles as the expanded/collapsed state that the btnMore handler
        // reads.
        holder.btnLess.setVisibility(View.GONE);

        // The "more" text only forwards to btnMore, so both views share one toggle.
        holder.txtmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.btnMore.performClick();
            }
        });

        // Listeners are replaced on each bind, so a recycled holder carries only the handlers for
        // its current row.
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a toggle: it expands when the card is collapsed (btnLess hidden) and
                // collapses when it is already expanded.
                if (holder.btnLess.getVisibility() != View.VISIBLE) {
                    ShowAllFields(holder);
                } else {
                    HideSomeFields(holder);
                }
            }
        });
        holder.btnLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HideSomeFields(holder);
            }
        });
    }

    /**
     * Hides the same nine detail fields and btnLess that onBindViewHolder hides, and records the
     * collapsed state in Gen.IsFullView. That static flag holds one value for the whole list, set
     * by whichever card changed last.
     */
    private void HideSomeFields(ViewHolder holder) {
        holder.tvOrderGivenBy.setVisibility(View.GONE);
        holder.tvOrderGivenFor.setVisibility(View.GONE);
        holder.tvMeasurement.setVisibility(View.GONE);
        holder.tvDeadLineDate.setVisibility(View.GONE);
        holder.tvNotes.setVisibility(View.GONE);
        holder.tvTags.setVisibility(View.GONE);
        holder.tvAmount.setVisibility(View.GONE);
        holder.tvPaid.setVisibility(View.GONE);
        holder.tvBalance.setVisibility(View.GONE);
        holder.btnLess.setVisibility(View.GONE);
        Gen.IsFullView = false;
    }

    /**
     * The exact inverse of HideSomeFields: it shows the nine detail fields and btnLess and sets
     * Gen.IsFullView to true.
     */
    private void ShowAllFields(ViewHolder holder) {
        holder.tvOrderGivenBy.setVisibility(View.VISIBLE);
        holder.tvOrderGivenFor.setVisibility(View.VISIBLE);
        holder.tvMeasurement.setVisibility(View.VISIBLE);
        holder.tvDeadLineDate.setVisibility(View.VISIBLE);
        holder.tvNotes.setVisibility(View.VISIBLE);
        holder.tvTags.setVisibility(View.VISIBLE);
        holder.tvAmount.setVisibility(View.VISIBLE);
        holder.tvPaid.setVisibility(View.VISIBLE);
        holder.tvBalance.setVisibility(View.VISIBLE);
        holder.btnLess.setVisibility(View.VISIBLE);
        Gen.IsFullView = true;
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }

    /**
     * Asks the server to delete one image by name, passing it as the imagename query parameter of
     * DELETE_IMAGE_URL. The work runs on AsyncTask's background executor, so the call returns at
     * once and the result is reported only as a toast.
     */
    public void delImage(final String imagename)
    {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The name is appended as-is, so it reaches the server exactly as stored on
                    // the order.
                    String Url=ApiConfig.DELETE_IMAGE_URL + "?imagename="+imagename;
                    Log.e("Url",Url);
                    // The null argument is passed straight through as ApiConnection's second
                    // parameter. The listener below reports the outcome.
                    new ApiConnection().connect(new OnApiResponseListener(){

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // Shows the server's "msg" field; if the response has no such key,
                                // the JSONException is only printed and no toast appears.
                                Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    },null, Url);
                }
                catch (final Exception e)
                {
                    // Exceptions thrown while building or starting the request are shown as a
                    // short toast, posted to the main looper so it runs on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }
    /**
     * Looks up every view of a card once and attaches handlers that find their order at click
     * time. This keeps them correct when the holder is reused for another row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvItem, tvStatus, tvOrderDate, tvDeliveryDate, tvOrderGivenBy, tvOrderGivenFor, tvMeasurement, tvDeadLineDate, tvNotes, tvTags, tvAmount, tvPaid, tvBalance,txtmore;
        private Button btnMore, btnLess,ivFeedback;
        private ImageView imgFeedback;
        /**
         * The six image slots map to ivImage1..ivImage6 and to positions "1".."6" in the
         * OrderImages intent.
         */
        private ImageView Image1, Image2, Image3, Image4, Image5, Image6;

        public ViewHolder(View view) {
            super(view);
            tvItem = view.findViewById(R.id.tvItem);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvOrderDate = view.findViewById(R.id.tvOrderDate);
            tvDeliveryDate = view.findViewById(R.id.tvDeliveryDate);
            tvOrderGivenBy = view.findViewById(R.id.tvOrderGivenBy);
            tvOrderGivenFor = view.findViewById(R.id.tvOrderGivenFor);
            tvMeasurement = view.findViewById(R.id.tvMeasurement);
            tvDeadLineDate = view.findViewById(R.id.tvDeadLineDate);
            tvNotes = view.findViewById(R.id.tvNotes);
            tvTags = view.findViewById(R.id.tvTags);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvPaid = view.findViewById(R.id.tvPaid);
            tvBalance = view.findViewById(R.id.tvBalance);

            btnMore = view.findViewById(R.id.btnMore);
            txtmore=view.findViewById(R.id.txtmore);
            btnLess = view.findViewById(R.id.btnLess);
            imgFeedback=view.findViewById(R.id.imgFeedback);
            // Tapping the feedback image forwards to the ivFeedback button. The field is assigned
            // a few lines later, before any tap can occur.
            imgFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivFeedback.performClick();
                }
            });
            ivFeedback=view.findViewById(R.id.ivFeedback);
            ivFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the order's mid as "orderid" to FeedbackActivity. Unlike the image
                    // handlers, this does not finish the current Activity.
                    orders =ordersList.get(getAdapterPosition());
                    Intent i=new Intent(context,FeedbackActivity.class);
                    i.putExtra("orderid",orders.getMid());
                    context.startActivity(i);
                }
            });
            Image1 = view.findViewById(R.id.ivImage1);
            // Opens OrderImages for this order with position "1", then finishes the hosting
            // Activity, so context must be an Activity.
            Image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orders =ordersList.get(getAdapterPosition());
                    Intent i = new Intent(context, OrderImages.class);
                    i.putExtra("orderid", orders.getMid());
                    i.putExtra("position", "1");
                    context.startActivity(i);
                    ((Activity) context).finish();
                }

            });
            // After confirmation, asks the server to delete slot 1's image and at once shows the
            // placeholder locally. The local change does not wait for the server's answer.
            Image1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Really Delete Image?")
                            .setMessage("Are you sure  delete Image?")

                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Re-reads the order at confirmation time, because the row may
                                    // have moved while the dialog was open.
                                    orders = ordersList.get(getAdapterPosition());
                                    delImage(orders.getImage1());
                                    Picasso.with(context).load(R.drawable.ic_image_black_24dp).placeholder(R.drawable.ic_image_black_24dp).into(Image1);
                                }
                            }).create().show();
                    // Returning true consumes the long press, so the plain click handler does not
                    // also open OrderImages.
                    return true;
                }
            });
            // Slot 2 repeats slot 1's open and delete behaviour, using position "2" and getImage2.
            Image2 = view.findViewById(R.id.ivImage2);
            Image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orders = ordersList.get(getAdapterPosition());
                    Intent i = new Intent(context, OrderImages.class);
                    i.putExtra("orderid", orders.getMid());
                    i.putExtra("position", "2");
                    context.startActivity(i);
                    ((Activity) context).finish();

                }

            });
            Image2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Really Delete Image?")
                            .setMessage("Are you sure delete Image?")

                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    orders = ordersList.get(getAdapterPosition());
                                    delImage(orders.getImage2());
                                    Picasso.with(context).load(R.drawable.ic_image_black_24dp).placeholder(R.drawable.ic_image_black_24dp).into(Image2);
                                }
                            }).create().show();
                    return true;
                }
            });
            // Slot 3 works the same way with position "3" and getImage3.
            Image3 = view.findViewById(R.id.ivImage3);
            Image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orders = ordersList.get(getAdapterPosition());
                    Intent i = new Intent(context, OrderImages.class);
                    i.putExtra("orderid", orders.getMid());
                    i.putExtra("position", "3");
                    context.startActivity(i);
                    ((Activity) context).finish();

                }

            });
            Image3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Really Delete Image?")
                            .setMessage("Are you sure delete Image?")

                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    orders = ordersList.get(getAdapterPosition());
                                    delImage(orders.getImage3());
                                    Picasso.with(context).load(R.drawable.ic_image_black_24dp).placeholder(R.drawable.ic_image_black_24dp).into(Image3);
                                }
                            }).create().show();
                    return true;
                }
            });
            // Slot 4 works the same way with position "4" and getImage4.
            Image4 = view.findViewById(R.id.ivImage4);
            Image4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orders = ordersList.get(getAdapterPosition());
                    Intent i = new Intent(context, OrderImages.class);
                    i.putExtra("orderid", orders.getMid());
                    i.putExtra("position", "4");
                    context.startActivity(i);
                    ((Activity) context).finish();

                }

            });
            Image4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Really Delete Image?")
                            .setMessage("Are you sure delete Image?")

                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    orders = ordersList.get(getAdapterPosition());
                                    delImage(orders.getImage4());
                                    Picasso.with(context).load(R.drawable.ic_image_black_24dp).placeholder(R.drawable.ic_image_black_24dp).into(Image4);
                                }
                            }).create().show();
                    return true;
                }
            });
            // Slot 5 works the same way with position "5" and getImage5.
            Image5 = view.findViewById(R.id.ivImage5);
            Image5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orders = ordersList.get(getAdapterPosition());
                    Intent i = new Intent(context, OrderImages.class);
                    i.putExtra("orderid", orders.getMid());
                    i.putExtra("position", "5");
                    context.startActivity(i);
                    ((Activity) context).finish();

                }

            });
            Image5.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Really Delete Image?")
                            .setMessage("Are you sure delete Image?")

                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    orders = ordersList.get(getAdapterPosition());
                                    delImage(orders.getImage5());
                                    Picasso.with(context).load(R.drawable.ic_image_black_24dp).placeholder(R.drawable.ic_image_black_24dp).into(Image5);
                                }
                            }).create().show();
                    return true;
                }
            });
            // Slot 6 works the same way with position "6" and getImage6.
            Image6 = view.findViewById(R.id.ivImage6);
            Image6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orders = ordersList.get(getAdapterPosition());
                    Intent i = new Intent(context, OrderImages.class);
                    i.putExtra("orderid", orders.getMid());
                    i.putExtra("position", "6");
                    context.startActivity(i);
                    ((Activity) context).finish();
                }

            });
            Image6.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Really Delete Image?")
                            .setMessage("Are you sure delete Image?")

                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    orders = ordersList.get(getAdapterPosition());
                                    delImage(orders.getImage6());
                                    Picasso.with(context).load(R.drawable.ic_image_black_24dp).placeholder(R.drawable.ic_image_black_24dp).into(Image6);
                                }
                            }).create().show();
                    return true;
                }
            });
        }
    }



}
