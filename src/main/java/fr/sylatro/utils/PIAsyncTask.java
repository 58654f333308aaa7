/*
 * Fixes all task types to Void; startTask calls execute, so each instance can be started only
 * once.
 */
package fr.sylatro.utils;

import android.os.AsyncTask;

/**
 * Base of the screens' web service calls: doInBackground runs off the UI thread and onPostExecute
 * on it.
 */
public abstract class PIAsyncTask extends AsyncTask<Void, Void, Void> {

    public void startTask() {
        execute();
    }
}
