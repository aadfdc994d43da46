/*
 * Sends requests to one REST backend whose base address is held in the static ashURL, with an
 * integer request-type code choosing the endpoint path. GET and DELETE requests carry their
 * parameters in a URL-encoded query string built by convertStringForURL. POST requests serialize
 * them into a JSON body through addHashMapParamsToJSON, with some types nesting fields under a
 * sub-object, and images go up as multipart uploads. Each request method reads ashURL at the
 * moment it builds its URL, so toggleDevMode only redirects calls made after it. Each request
 * method also opens, reads and disconnects its own HttpURLConnection and hands the reply body back
 * as text.
 */
package com.elnevex.surprise.Main.Communication;

import android.content.Context;

import com.elnevex.surprise.Main.Communication.AsyncTasks.MultipartUtility;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.User;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; the only mutable shared value is the static ashURL, which every request
 * method reads.
 */
public class AshHttpUrlConnection {

    /**
     * Request-type codes passed as METHOD_TYPE. Each request method recognizes only the codes in
     * its own switch: sendGetRequest takes the search and list codes,
     * sendPostRequestAndReturnStatusCode takes the create, change and send codes, and
     * sendDeleteRequest takes the three delete codes.
     */
    public static final int SEND_REGISTER_REQUEST = 0;
    public static final int FIND_CONTACTS_REQUEST = 1;
    public static final int GET_CONTACT_LIST = 2;
    public static final int UPDATE_USER_DETAILS = 4;
    public static final int ADD_CONTACT_REQUEST = 5;
    public static final int SEND_MESSAGE = 6;
    public static final int GET_COMMAND_LIST = 7;
    public static final int SEND_MESSAGE_CHANGE_STATUS = 8;
    public static final int CREATE_GROUP = 9;
    public static final int SEND_GROUP_IMAGE = 10;
    public static final int CHANGE_GROUP_DETAILS = 11;
    public static final int INVITE_TO_GROUP = 12;
    public static final int JOIN_GROUP = 13;
    public static final int GET_GROUP_LIST = 14;
    public static final int LEAVE_GROUP = 15;
    public static final int DELETE_GROUP = 16;
    public static final int KICK_FROM_GROUP = 17;
    public static final int DELETE_CONTACT = 18;
    public static final int SEND_GROUP_MESSAGE = 19;
    public static final int GET_RANK_LIST = 20;
    public static final int GET_SOUND_LIST = 21;
    public static final int BUY_SOUND = 22;
    public static final int GET_FEATURE_LIST = 23;
    public static final int BUY_FEATURE = 24;
    public static final int USE_FEATURE = 25;
    public static final int RESEND_CONFIRMATION = 26;
    public static final int RESET_PASSWORD = 27;
    public static final int CHANGE_PASSWORD = 28;
    public static final int DELETE_ACCOUNT = 29;
    public static final int GOOGLE_PURCHASE = 30;
    public static final int GET_GROUP_COMMAND_LIST = 31;
    public static final int SEND_GROUP_MESSAGE_CHANGE_STATUS = 32;
    public static final int FIND_CONTACTS_OF_CONTACTS_REQUEST = 33;

    /**
     * Read each time a URL is built, so toggleDevMode only affects requests started after it runs.
     * The system property surprise.server points it at another backend (the replacement in stubs/server).
     */
    public static String ashURL = System.getProperty("surprise.server", "https://service.example");

    /**
     * Is a complete fixed address rather than a path appended to ashURL, so toggleDevMode does not
     * change it.
     */
    private static String ashApiRegisterURL = "https://accounts.example/v1/user/register.json";

    /**
     * Passing false recomputes the same expression as the field initializer, so any other value
     * assigned to ashURL in the meantime is replaced.
     */
    public static void toggleDevMode(boolean active) {
        if(active) ashURL = "http://dev.service.example/";
        else ashURL = System.getProperty("surprise.server", "https://service.example");
    }

    /**
     * Returns the reply body for a GET to the endpoint of METHOD_TYPE, with each line followed by
     * "\n". An error body comes back the same way as a success body and the status code is not
     * returned, so callers cannot tell them apart from the return value alone.
     */
    public static String sendGetRequest(HashMap<String, Object> params, int METHOD_TYPE) throws IOException {
        InputStream is;
        HttpURLConnection urlConnection;

        String sAshUrl ="";

        // A code not listed here leaves sAshUrl empty, so the URL below has no protocol and its
        // constructor throws MalformedURLException.
        switch(METHOD_TYPE) {
            case AshHttpUrlConnection.FIND_CONTACTS_REQUEST: sAshUrl = ashURL + "/v1/user/search.json"; break;
            case AshHttpUrlConnection.GET_CONTACT_LIST: sAshUrl = ashURL + "/v1/user/contacts.json"; break;
            case AshHttpUrlConnection.GET_COMMAND_LIST: sAshUrl = ashURL + "/v1/message/messages.json"; break;
            case AshHttpUrlConnection.GET_GROUP_LIST: sAshUrl = ashURL + "/v1/group/groups.json"; break;
            case AshHttpUrlConnection.GET_RANK_LIST: sAshUrl = ashURL + "/v1/user/rank.json"; break;
            case AshHttpUrlConnection.GET_SOUND_LIST: sAshUrl = ashURL + "/v1/user/sounds.json"; break;
            case AshHttpUrlConnection.GET_FEATURE_LIST: sAshUrl = ashURL + "/v1/user/features.json"; break;
            case AshHttpUrlConnection.GET_GROUP_COMMAND_LIST: sAshUrl = ashURL + "/v1/message/group-messages.json"; break;
            case AshHttpUrlConnection.FIND_CONTACTS_OF_CONTACTS_REQUEST: sAshUrl = ashURL + "/v1/user/contacts-of-contacts.json"; break;
        }

        // For example, params {q="a b"} turns into ".../v1/user/search.json?q=a+b", because
        // URLEncoder writes a space as "+".
        URL ashUrl = new URL(sAshUrl + "?" + convertStringForURL(params));

        urlConnection = (HttpURLConnection) ashUrl.openConnection();
        urlConnection.setRequestMethod("GET");
        // A GET sends no body, hence the zero length. Both timeouts are in milliseconds, so each
        // limit is 100 seconds.
        urlConnection.setRequestProperty("Content-length", "0");
        urlConnection.setUseCaches(false);
        urlConnection.setAllowUserInteraction(false);
        urlConnection.setConnectTimeout(100000);
        urlConnection.setReadTimeout(100000);

        // getResponseCode sends the request and blocks until the status arrives. For a non-200
        // status the body has to be taken from getErrorStream, because getInputStream throws an
        // IOException in that case.
        if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK)
            is = urlConnection.getInputStream();
        else
            is = urlConnection.getErrorStream();

        // A non-200 reply without a body has no error stream; it fails like any other I/O error.
        if(is == null)
            throw new IOException("HTTP " + urlConnection.getResponseCode() + " without a body");

        // No charset is given, so the bytes are decoded with the platform default charset.
        InputStreamReader isr = new InputStreamReader(is);

        BufferedReader br = new BufferedReader(isr);
        String line;
        StringBuilder response  = new StringBuilder();
        // readLine strips line terminators, so one is added back after every line; a single-line
        // reply therefore still ends in "\n".
        while ((line = br.readLine()) != null) {
            response.append(line + "\n");
        }

        br.close();
        isr.close();
        is.close();

        urlConnection.disconnect();

        return response.toString();
    }

    /**
     * Returns only the body text from sendPostRequestAndReturnStatusCode, including the error body
     * when the status is not 200; the status code itself is dropped here.
     */
    public static String sendPostRequest(HashMap<String, Object> hmParams, int METHOD_TYPE, int USER_TYPE, Context context) throws IOException, JSONException {

        HttpResponse httpResponse = sendPostRequestAndReturnStatusCode(hmParams, METHOD_TYPE,USER_TYPE);

        if(httpResponse.statusCode != HttpURLConnection.HTTP_OK) {

        }

        return httpResponse.message;
    }

    /**
     * Builds a JSON body whose shape depends on METHOD_TYPE, POSTs it to the matching endpoint,
     * and returns the status code together with the body text.
     */
    public static HttpResponse sendPostRequestAndReturnStatusCode(HashMap<String, Object> hmParams, int METHOD_TYPE, int USER_TYPE) throws IOException, JSONException {

        InputStream is;
        HttpURLConnection urlConnection;
        BufferedWriter bw ;

        URL ashUrl = null;
        JSONObject jsonRPC = new JSONObject();

        // Most types copy every parameter to the top level of the JSON body. UPDATE_USER_DETAILS,
        // ADD_CONTACT_REQUEST, CREATE_GROUP and CHANGE_GROUP_DETAILS instead lift "token" to the
        // top level and nest all remaining parameters under one key.
        switch(METHOD_TYPE) {
            case AshHttpUrlConnection.SEND_REGISTER_REQUEST:
                // The parameters are flattened into the body before the endpoint is chosen, so
                // every registration variant sends the same body shape.
                addHashMapParamsToJSON(jsonRPC, hmParams);

                // user types: 1 facebook, 2 google, 3 account login, 0 default registration, 5 token login
                if(USER_TYPE == User.USER_TYPE_FB) {
                    ashUrl = new URL(ashURL + "/v1/auth/facebook.json");
                }
                else if(USER_TYPE == User.USER_TYPE_GOOGLE) {
                    ashUrl = new URL(ashURL + "/v1/auth/google.json");
                }
                else if(USER_TYPE == User.USER_TYPE_MYASH) {
                    ashUrl = new URL(ashURL + "/v1/auth/account.json");
                }
                else if(USER_TYPE == User.USER_TYPE_SURP) {
                    ashUrl = new URL(ashURL + "/v1/user/register.json");
                }
                else if(USER_TYPE == User.USER_TYPE_TOKEN) {
                    ashUrl = new URL(ashURL + "/v1/user/token-auth.json");
                }
                break;

            case AshHttpUrlConnection.UPDATE_USER_DETAILS:
                ashUrl = new URL(ashURL + "/v1/user/details.json");

                // With params {token="t", name="x"}, the body becomes
                // {"token":"t","newDetails":{"name":"x"}}.
                jsonRPC.put("token", hmParams.get("token"));
                // Removes the key from the caller's own map, so after this call the map passed in
                // no longer holds "token". Without the removal, the token would also be copied
                // into the nested object.
                hmParams.remove("token");

                JSONObject jsonDetails = new JSONObject();
                addHashMapParamsToJSON(jsonDetails, hmParams);
                jsonRPC.put("newDetails", jsonDetails);
                break;

            case AshHttpUrlConnection.ADD_CONTACT_REQUEST:
                ashUrl = new URL(ashURL + "/v1/user/contact.json");

                jsonRPC.put("token", hmParams.get("token"));
                hmParams.remove("token");

                // Same split as UPDATE_USER_DETAILS, except that the nested object goes under
                // "params".
                JSONObject params = new JSONObject();
                addHashMapParamsToJSON(params, hmParams);
                jsonRPC.put("params", params);
                break;

            case AshHttpUrlConnection.SEND_MESSAGE:
                ashUrl = new URL(ashURL + "/v1/message/send-to-users.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;
            case AshHttpUrlConnection.SEND_MESSAGE_CHANGE_STATUS:
                ashUrl = new URL(ashURL + "/v1/message/message-status.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.CREATE_GROUP:
                // CREATE_GROUP and CHANGE_GROUP_DETAILS build identical requests in this code: the
                // same path and the same {"token", "details"} body.
                ashUrl = new URL(ashURL + "/v1/group/details.json");

                jsonRPC.put("token", hmParams.get("token"));
                hmParams.remove("token");

                JSONObject jsonGroupDetails = new JSONObject();
                addHashMapParamsToJSON(jsonGroupDetails, hmParams);
                jsonRPC.put("details", jsonGroupDetails);
                break;

            case AshHttpUrlConnection.CHANGE_GROUP_DETAILS:
                ashUrl = new URL(ashURL + "/v1/group/details.json");

                jsonRPC.put("token", hmParams.get("token"));
                hmParams.remove("token");

                JSONObject jsonChangeGroupDetails = new JSONObject();
                addHashMapParamsToJSON(jsonChangeGroupDetails, hmParams);
                jsonRPC.put("details", jsonChangeGroupDetails);
                break;

            case AshHttpUrlConnection.INVITE_TO_GROUP:
                ashUrl = new URL(ashURL + "/v1/group/invite.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.JOIN_GROUP:
                ashUrl = new URL(ashURL + "/v1/group/join.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.LEAVE_GROUP:
                ashUrl = new URL(ashURL + "/v1/group/leave.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.KICK_FROM_GROUP:
                ashUrl = new URL(ashURL + "/v1/group/kick.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.SEND_GROUP_MESSAGE:
                ashUrl = new URL(ashURL + "/v1/message/send-to-group.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.BUY_SOUND:
                ashUrl = new URL(ashURL + "/v1/buy/sounds.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.BUY_FEATURE:
                ashUrl = new URL(ashURL + "/v1/buy/feature.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.USE_FEATURE:
                ashUrl = new URL(ashURL + "/v1/user/feature.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.RESEND_CONFIRMATION:
                ashUrl = new URL(ashURL + "/v1/user/resend-email-confirmation.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.RESET_PASSWORD:
                ashUrl = new URL(ashURL + "/v1/auth/password-lost.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.CHANGE_PASSWORD:
                ashUrl = new URL(ashURL + "/v1/user/change-password.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.GOOGLE_PURCHASE:
                ashUrl = new URL(ashURL + "/v1/buy/google-purchase.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

            case AshHttpUrlConnection.SEND_GROUP_MESSAGE_CHANGE_STATUS:
                ashUrl = new URL(ashURL + "/v1/message/group-message-status.json");
                addHashMapParamsToJSON(jsonRPC, hmParams);
                break;

        }

        // ashUrl is still null if METHOD_TYPE has no case above, or if a registration USER_TYPE
        // matches no branch, and this call then throws NullPointerException. Callers must pass a
        // handled combination.
        urlConnection = (HttpURLConnection) ashUrl.openConnection();

        //Request Type
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setRequestProperty("Content-Type", "application/json");

        // The body is written only after connecting, encoded as UTF-8 to match the JSON content
        // type.
        urlConnection.connect();

        bw = new BufferedWriter(new OutputStreamWriter(
                urlConnection.getOutputStream(), "UTF-8"));

        bw.write(jsonRPC.toString());

        bw.flush();
        // Closing the writer completes the request body. Only after that does getResponseCode send
        // the request and wait for the reply.
        bw.close();

        int responseCode = urlConnection.getResponseCode();

        if(responseCode==HttpURLConnection.HTTP_OK)
            is = urlConnection.getInputStream();
        else
            is = urlConnection.getErrorStream();

        // A non-200 reply without a body has no error stream: its status comes back with an empty
        // message.
        if(is == null)
            return new HttpResponse(responseCode, "");

        InputStreamReader isr = new InputStreamReader(is);

        BufferedReader rd = new BufferedReader(isr);
        String line;
        // Lines are joined with '\r' here, while sendGetRequest joins them with "\n", so the two
        // methods return differently delimited text.
        StringBuffer response = new StringBuffer();
        while ((line = rd.readLine()) != null) {
            response.append(line);
            response.append('\r');
        }

        rd.close();
        isr.close();
        is.close();

        urlConnection.disconnect();

        return new HttpResponse(responseCode,response.toString());
    }

    /**
     * Uploads the user image as a multipart form with a "token" field and an "image" file part. It
     * returns the list of response lines rendered through the list's toString, not the raw body.
     */
    public static String sendPostImage(String token, File image) throws IOException, JSONException {

        String requestURL = ashURL + "/v1/user/image.json";
        String charset = "UTF-8";

        MultipartUtility multipart = new MultipartUtility(requestURL, charset);

        multipart.addFormField("token", token);
        multipart.addFilePart("image", image);

        List<String> response = multipart.finish();

        return response.toString();
    }

    /**
     * Does the same as sendPostImage but for a group image, adding groupId as a decimal string
     * form field.
     */
    public static String sendPostImageGroup(String token, int groupId, File image) throws IOException, JSONException {

        String requestURL = ashURL + "/v1/group/image.json";
        String charset = "UTF-8";

        MultipartUtility multipart = new MultipartUtility(requestURL, charset);

        multipart.addFormField("token", token);
        multipart.addFormField("groupId", "" + groupId);
        multipart.addFilePart("image", image);

        List<String> response = multipart.finish();

        return response.toString();
    }

    /**
     * Sends a DELETE with the parameters in the query string, built the same way as in
     * sendGetRequest. Only a 200 reply has its body read, with lines joined by '\r'. Any other
     * status returns an empty string without reading the error stream.
     */
    public static String sendDeleteRequest(HashMap<String, Object> hmParams, int METHOD_TYPE) throws IOException, JSONException {

        HttpURLConnection urlConnection;
        URL  ashUrl;
        InputStream is;
        BufferedReader rd;
        int responseCode;

        String sAshUrl = "";
        // An unrecognized code leaves sAshUrl empty, and the URL constructor below then throws
        // MalformedURLException.
        switch(METHOD_TYPE) {
            case AshHttpUrlConnection.DELETE_CONTACT:
                sAshUrl = ashURL + "/v1/user/contact.json";
                break;

            case AshHttpUrlConnection.DELETE_GROUP:
                sAshUrl = ashURL + "/v1/group/group.json";
                break;

            case AshHttpUrlConnection.DELETE_ACCOUNT:
                sAshUrl = ashURL + "/v1/user/user.json";
                break;
        }

        ashUrl = new URL(sAshUrl + "?" + convertStringForURL(hmParams));

        urlConnection = (HttpURLConnection) ashUrl.openConnection();
        urlConnection.setRequestMethod("DELETE");
        urlConnection.setRequestProperty("Content-length", "0");
        urlConnection.setUseCaches(false);
        urlConnection.setAllowUserInteraction(false);
        urlConnection.setConnectTimeout(100000);
        urlConnection.setReadTimeout(100000);

        responseCode = urlConnection.getResponseCode();

        if(responseCode==HttpURLConnection.HTTP_OK) {
            is = urlConnection.getInputStream();

            rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }

            rd.close();
            urlConnection.disconnect();
            return response.toString();
        }

        urlConnection.disconnect();
        return "";
    }


    /**
     * Joins the parameters as key=value pairs separated by "&", encoding both key and value in
     * UTF-8. Pairs follow HashMap iteration order, not insertion order. An empty map gives "", so
     * callers' URLs end in a bare "?".
     */
    public static String convertStringForURL(HashMap<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(Map.Entry<String, Object> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // Concatenating with "" turns any value into its string form, so a null value is sent
            // as the text "null". For example, {b="x&y"} becomes "b=x%26y".
            result.append(URLEncoder.encode(entry.getValue() + "", "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Copies every map entry into jsonObj under the same key, so the JSON object receives whatever
     * Java values the map holds.
     */
    public static void addHashMapParamsToJSON(JSONObject jsonObj, HashMap<String, Object> hmParams) throws JSONException, UnsupportedEncodingException {

        for(Map.Entry<String, Object> entry : hmParams.entrySet()) {

            // A "members" value must be an ArrayList of Contact, otherwise a ClassCastException is
            // thrown. It is sent as an array of contact ids rather than whole objects: two
            // contacts with ids 3 and 7 give "members":[3,7].
            if(entry.getKey().equals("members")) {
                JSONArray jsonArray = new JSONArray();
                ArrayList<Contact> alContacts = (ArrayList<Contact>)entry.getValue();

                for(Contact con : alContacts)
                    jsonArray.put(con.getId());

                jsonObj.put(entry.getKey(), jsonArray);
                continue;
            }

            // With org.json, putting a null value removes the key instead of storing a JSON null,
            // so null parameters are left out of the body.
            jsonObj.put(entry.getKey(), entry.getValue());
        }
    }

}
