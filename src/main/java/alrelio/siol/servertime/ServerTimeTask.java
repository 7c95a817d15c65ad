/*
 * Background task that fetches the server's time, hands it to a listener, and derives a token from
 * the gap between a caller-supplied client time and that server time. doInBackground blocks on a
 * Volley RequestFuture, publishes the parsed date as progress, then hashes the formatted offset
 * twice, the second time with a fixed suffix appended. AsyncTask forwards progress and result on
 * the UI thread to publishTime and deliverToken, which skip the call when no listener is set. Any
 * network, JSON or parse failure yields a null token.
 */
package alrelio.siol.servertime;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import alrelio.siol.util.helper.HashUtils;
import alrelio.siol.util.helper.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTimeTask extends AsyncTask<Void, Date, String> {
    private RequestQueue requestQueue;
    private long clientTime;
    private ServerTimeListener listener;
    /**
     * Parses the reply's t string in day.month.year hour:minute:second form using the device's
     * default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    public interface ServerTimeListener {
        void onTimeReceived(Date date);
        void onTokenReady(String token);
    }

    public ServerTimeTask(RequestQueue requestQueue, long clientTime, ServerTimeListener listener) {
        super();
        this.requestQueue = requestQueue;
        this.clientTime = clientTime;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest("http://tvguide.example/EpgRest/Rest.svc/t", null, future, future);
        requestQueue.add(request);

        try {
            // Blocks this worker thread until Volley delivers the response or an error, which
            // surfaces as ExecutionException.
            JSONObject serverTime = future.get();
            try {
                String t = serverTime.getJSONObject("time").getString("t");
                Date serverDate = this.dateFormat.parse(t);

                // The date reaches the listener through onProgressUpdate before the token is
                // computed.
                publishProgress(serverDate);

                // The token is derived from the offset between client and server time
                String tsd = DateFormatter.formatTimestamp(clientTime - serverDate.getTime());
                String md5Tsd = HashUtils.hash(tsd);

                return HashUtils.hash(md5Tsd + "TOKEN_SALT_PLACEHOLDER");
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        } catch (InterruptedException | ExecutionException e) {
            Log.d("SERVER_TIME_CHECK", e.toString());
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Date... values) {
        publishTime(values);
    }

    @Override
    protected void onPostExecute(String token) {
        deliverToken(token);
    }

    protected void publishTime(Date... values) {
        if(this.listener != null) {
            this.listener.onTimeReceived(values[0]);
        }
    }

    protected void deliverToken(String token) {
        if(this.listener != null) {
            this.listener.onTokenReady(token);
        }
    }
}
