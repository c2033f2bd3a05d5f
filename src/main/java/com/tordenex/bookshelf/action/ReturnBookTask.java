/*
 * Returns a book to the server in two phases. doInBackground posts a JSON body holding the
 * subscription id to the return URL and parses the reply into the result field; onPostExecute then
 * reads that field on the UI thread. A null result, or a success value other than the string
 * "true", shows the return-failed message. Error "999" is passed to the mediator's v method and
 * stops there. Success removes the book from the library proxy and then refreshes the bookshelf.
 */
package com.tordenex.bookshelf.action;

import android.os.AsyncTask;

import com.taldatra.net.ApiClient;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.util.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

class ReturnBookTask extends AsyncTask<Void, Void, Void>
{
    final BookshelfViewMediator presenter ;
    /**
     * Written in doInBackground and read in onPostExecute, whose own Void parameter is also named
     * result, so that method reads this field as this.result.
     */
    JSONObject result = null;
    final String bookId;
    final String subscriptionId;

    ReturnBookTask(BookshelfViewMediator presenter, String bookId, String subscriptionId)
    {
        this.presenter = presenter;
        this.bookId = bookId;
        this.subscriptionId = subscriptionId;
    }


    @Override
    protected Void doInBackground(Void... arg0) {

        ApiClient apiClient = new ApiClient();
        JSONObject params = null;
        try
        {
            params = new JSONObject();
            params.put("subscriptionId", subscriptionId);
        }

        catch (JSONException e)

        {
            e.printStackTrace();
        }

        try

        {
            // The third argument is null. For a reply like abc{"success":"true"}xyz, the substring
            // from the first brace to the last keeps {"success":"true"}. A reply with no brace
            // makes indexOf return -1 and substring throw, and the catch then leaves result null.
            String responseStr = apiClient.callMethod(ApiUrls.returnToLibraryUrl(), params.toString(), null);

            // keep only the JSON object part of the response
            result = new JSONObject(responseStr.substring(responseStr.indexOf("{"),responseStr.lastIndexOf("}")+1));

        } catch (Exception e)
        {
            e.printStackTrace();

            result = null;
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void result)
    {

        try
        {
            if (this.result==null)
            {

            	presenter.showMessage(presenter.activity.getResources().getString(R.string.bookReturnFailed));
            }

            else
            {
                String error = this.result.optString("error");

                // optString gives an empty string when the key is absent, so this branch runs only
                // for an explicit 999 error value.
                if (error.equalsIgnoreCase("999")) {
                	presenter.v("APPLICATION_VERSION_NOT_SUPPORTED");
                    return;
                }

                // Success needs the key to be present and its string value to be exactly "true"; a
                // missing key and any other value, such as "false", are both treated as failure.
                if (!this.result.has(AppConstants.successKey)||!this.result.getString(AppConstants.successKey).equals("true"))
                {

                    presenter.showMessage(presenter.activity.getResources().getString(R.string.bookReturnFailed));
                }

                else
                {
                    // The book is removed before the refresh so that the refreshed shelf no longer
                    // lists it.
                    presenter.libraryProxy.removeBook(this.bookId);
                    presenter.refreshBookshelf(true);
                }
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();

            // Any exception while handling the reply also ends in the same failure message.
            presenter.showMessage(presenter.activity.getResources().getString(R.string.bookReturnFailed));
        }
        super.onPostExecute(result);
    }
}
