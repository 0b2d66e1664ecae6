/*
 * Fetches three JSON payloads one after another with HTTP GET on a background thread. It saves
 * them as helplines.json, tips.json and police_contact.json through Commons.writeStringToFile, and
 * the last of these is what Commons.getNearestPoliceStation reads. It stops at the first response
 * that isn't 200 OK, leaving any earlier files already written. An IOException also yields false,
 * and onPostExecute hands the result to the listener on the main thread.
 */
package cyritix.droid.mitra.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DownloadDataTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Used only to write the downloaded files into the app's private storage.
     */
    Context mContext;
    private HttpResponse httpResponse;
    private DefaultHttpClient httpClient;
    private HttpEntity httpEntity;
    private HttpGet httpGet;
    private List<NameValuePair> nameValuePairs;
    /**
     * May be null, in which case the result is simply dropped.
     */
    private HelpFilesDownloaderListener mListener;

    public DownloadDataTask(Context c, HelpFilesDownloaderListener listener) {
        mContext = c;
        mListener = listener;
        nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair("hashkey", "YOUR_HASH_KEY"));
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        // Becomes true only after all three downloads have been read and passed to the file
        // writer.
        Boolean success = false;
        try {
            httpClient = new DefaultHttpClient();
            httpGet = new HttpGet("https://data.example/mitra/public/api/accident/helpline?hashkey=YOUR_HASH_KEY");
            httpResponse = httpClient.execute(httpGet);
            // A non-200 status ends the task at once with false; helplines.json is then the only
            // file not yet replaced.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
            }
            // Retrieve HttpEntity from the response
            httpEntity = httpResponse.getEntity();
            String helplineJson = EntityUtils.toString(httpEntity);
            // writeStringToFile swallows its own errors, so a failed write still counts toward
            // success here.
            Commons.writeStringToFile(mContext, helplineJson, "helplines.json");

            httpClient = new DefaultHttpClient();
            httpGet = new HttpGet("https://data.example/mitra/public/api/accident/security?hashkey=YOUR_HASH_KEY");
            httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
            }
            // Retrieve HttpEntity from the response
            httpEntity = httpResponse.getEntity();
            String tipsJson = EntityUtils.toString(httpEntity);
            Commons.writeStringToFile(mContext, tipsJson, "tips.json");

            httpClient = new DefaultHttpClient();
            httpGet = new HttpGet("https://data.example/mitra/public/api/accident/policecontact?hashkey=YOUR_HASH_KEY");
            httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
            }
            // Retrieve HttpEntity from the response
            httpEntity = httpResponse.getEntity();
            String policeContactJson = EntityUtils.toString(httpEntity);
            // This file feeds the nearest-police-station search in Commons.
            Commons.writeStringToFile(mContext, policeContactJson, "police_contact.json");

            success = true;
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }
        return success;

    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Runs on the main thread after doInBackground, so the listener can update the UI
        // directly.
        if (mListener != null) {
            // Call the listener method
            mListener.onFilesDownloaded(success);
        }
    }

    /**
     * Listener to listen the Download state
     */
    public interface HelpFilesDownloaderListener {
        // Method that will be implemented by the users of this class
        void onFilesDownloaded(boolean isDownloaded);
    }
}
