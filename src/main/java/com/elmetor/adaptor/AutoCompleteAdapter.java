/*
 * Feeds a dropdown with clients that the server matches against the text typed so far. The
 * widget's filter calls performFiltering off the main thread; it uses findClients to make a
 * blocking GET and parse the reply. publishResults then runs on the main thread, replaces the
 * contents of resultList and refreshes the dropdown. resultList is the list handed to the
 * constructor and is cleared and refilled in place on each filter pass, so the caller's list
 * changes too.
 */
package com.elmetor.adaptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elmetor.model.Client;
import com.elmetor.server_request.GetJsonRequest;
import com.elmetor.server_request.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SharedPref;
import utils.WebApiConfig;

/**
 * Suggests the server's clients whose name contains the typed text.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * Used both to inflate rows and to reach preferences and the request code.
     */
    private Context mContext;
    private List<Client> resultList;

    public AutoCompleteAdapter(Context context, List<Client> resultList) {
        this.mContext = context;
        this.resultList = resultList;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Client getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row view the list supplies and inflates the platform one-line dropdown layout
        // only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getClientName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the request may block.
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results with count 0, which publishResults
                // treats as no match.
                if (constraint != null) {
                    List<Client> clients = findClients(constraint.toString());
                    filterResults.values = clients;
                    filterResults.count = clients.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Cleared first so that a failed or empty search leaves no stale suggestions.
                resultList.clear();
                if (results != null && results.count > 0) {
                    resultList.addAll((List<Client>) results.values);
                    notifyDataSetChanged();
                } else {
                    // With no results, the dropdown is told its data is invalid rather than merely
                    // changed.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the field when a suggestion is chosen is the client name, not
                // Client.toString.
                return ((Client) resultValue).getClientName();
            }
        };
    }

    private List<Client> findClients(String clientName) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
        GetJsonRequest objGetJsonRequest = new GetJsonRequest();
        // Uri.encode escapes the typed text, so "A & B" becomes "A%20%26%20B" and stays a single
        // query parameter.
        objGetJsonRequest.setRequest(WebApiConfig.Client_SERVER_URL + "?name=" + Uri.encode(clientName));
        objGetJsonRequest.setToken(sharedPref.getString(SharedPref.USER_TOKEN, ""));
        objGetJsonRequest.setUserId(sharedPref.getString(SharedPref.USER_ID, ""));
        objGetJsonRequest.setContext(mContext);
        // Returns null on any network or parse failure, which gives an empty list below.
        JSONArray objJSONArray = RequestManager.sendGetRequest(objGetJsonRequest, mContext);

        List<Client> clients = new ArrayList<>();
        if (objJSONArray != null) {
            for (int i = 0; i < objJSONArray.length(); i++) {
                // A malformed element, such as one without "cid" or "name", is logged and skipped;
                // the rest of the array is still read.
                try {
                    JSONObject obj = objJSONArray.getJSONObject(i);
                    clients.add(new Client(obj.getInt("cid"), obj.getString("name")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return clients;
    }
}
