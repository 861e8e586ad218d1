package app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

import app.checkout.Base64Codec;

/**
 * Fetches one traffic graph of a server: graph_mode 0 day, 1 week, 2 month, 3 year, captions in
 * lang ("de" or "en"). The answer's "traffic_graph" is a base64 PNG, decoded into bitmap. Faults
 * 1003 and 1004 mean the server has no port data.
 */
public class TrafficGraphRequest extends ApiRequestBase {

    public Object trafficGraph = null;
    public Bitmap bitmap = null;

    public TrafficGraphRequest(String serverId, int graphMode, String lang) {
        super("app_external.server_get_traffic_graph", false);

        setParam("srv_id", serverId);
        setParam("graph_mode", graphMode);
        setParam("lang", lang);
    }

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        this.trafficGraph = response.get("traffic_graph");
        this.bitmap = null;
        if (getError() != null || this.trafficGraph == null) return;

        byte[] png = Base64Codec.decodeString(this.trafficGraph.toString());
        if (png != null) this.bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
