/*
 * Time-limited link: holds a URL with start and end dates, and opens the URL in an external viewer
 * through an ACTION_VIEW intent.
 */
package app.checkout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;

public class Banner {
    private String url;

    private Date start;
    private Date end;

    /**
     * The screen the banner was last shown from.
     */
    private Context host;

    public Banner() {
    }

    public Banner(String url, Date start, Date end) {
        this.url = url;
        this.start = start;
        this.end = end;
    }

    public void attach(Context context) {
        this.host = context;
    }

    public void show(Context context) {
        open(context);
    }

    public void open(Context context) {
        // A banner without a URL opens nothing.
        if (url == null) {
            return;
        }

        // The intent is started from the context passed in, not the one stored by attach.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        context.startActivity(intent);
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
