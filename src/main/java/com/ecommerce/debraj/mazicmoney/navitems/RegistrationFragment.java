/*
 * Collects a name, email, mobile number and upline ID on a form and registers them with a server
 * through a Volley GET request whose answer is XML. Once the layout is inflated, onActivityCreated
 * finds the views through the host activity, fills the upline field with the stored user ID and
 * wires the button to registrationForm. registrationForm checks that no field is empty and that a
 * network is available, then calls registrationSubmit. That method shows a progress dialog, sends
 * the request, parses the XML reply and shows its MSG or ERRORMSG in an alert dialog. getValue and
 * getElementValue read an element's text, returning an empty string when there is none.
 */
package com.ecommerce.debraj.mazicmoney.navitems;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ecommerce.debraj.mazicmoney.R;
import com.ecommerce.debraj.mazicmoney.utility.Config;
import com.ecommerce.debraj.mazicmoney.utility.EcommerceAlertDialog;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RegistrationFragment extends Fragment{
    /**
     * Set to this fragment on each run of onActivityCreated, so it holds the most recently created
     * instance.
     */
    public static RegistrationFragment instance;
    private ProgressDialog pd;
    private Toolbar toolbar;
    EditText name, email,mobile, uplineID;
    Button btn_registration;
    /**
     * Copied from the inputs on each submit and then passed to registrationSubmit.
     */
    String name_get,email_get,mobile_get, uplineID_get;
    SharedPreferences prefs;
    /**
     * Stored user ID, or an empty string when none is saved; only used to prefill the upline
     * field.
     */
    private String userIDGet;
    EcommerceAlertDialog ecommerceAlertDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_registration, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pans the window so the focused field stays in view above the soft keyboard instead of
        // being covered.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        instance=this;

        // Views are looked up in the activity's window rather than in the inflated fragment view,
        // so these ids must be unique within the whole activity.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_user);
        toolbar.setTitleTextColor(Color.WHITE);

        // create preferance object
        prefs =getActivity(). getSharedPreferences("ECommerce_App_", Context.MODE_PRIVATE);
        userIDGet = prefs.getString("ECommerce_App_uid", "");


        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        name = getActivity().findViewById(R.id.name);
        name.setTypeface(font);
        email = getActivity().findViewById(R.id.email);
        email.setTypeface(font);
        mobile = getActivity().findViewById(R.id.mobile);
        mobile.setTypeface(font);
        uplineID = getActivity().findViewById(R.id.uplineID);
        uplineID.setTypeface(font);
        // Prefills the upline field with the stored user ID; the user can still edit it before
        // submitting.
        uplineID.setText(userIDGet);

        btn_registration = getActivity().findViewById(R.id.btn_registration);
        btn_registration.setTypeface(font);
        // Progress dialog
        pd = new ProgressDialog(getActivity());
        // The dialog is created once here and reused by every submit; registrationSubmit shows it
        // and both response paths hide it.
        pd.setMessage("Please wait while verifying !!!");
        ecommerceAlertDialog = new EcommerceAlertDialog();

        btn_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrationForm();
            }
        });

    }

    public void registrationForm(){
        name_get = name.getText().toString();
        email_get = email.getText().toString();
        mobile_get = mobile.getText().toString();
        uplineID_get = uplineID.getText().toString();


        // Only the first empty field is reported, checked in the order name, email, mobile,
        // upline. For example, with the name filled and both email and mobile empty, only "Enter
        // your Email" is shown and focus moves to the email field.
        Boolean cancel = false;
        if (TextUtils.isEmpty(name_get)) {
            Toast.makeText(getActivity(), "Enter your Name",
                    Toast.LENGTH_SHORT).show();
            requestFocus(name);
            cancel = true;
        } else if (TextUtils.isEmpty(email_get)) {
            Toast.makeText(getActivity(), "Enter your Email",
                    Toast.LENGTH_SHORT).show();
            requestFocus(email);
            cancel = true;
        } else if (TextUtils.isEmpty(mobile_get)) {
            Toast.makeText(getActivity(), "Enter your Mobile Number",
                    Toast.LENGTH_SHORT).show();
            requestFocus(mobile);
            cancel = true;
        } else if (TextUtils.isEmpty(uplineID_get)) {
            Toast.makeText(getActivity(), "Enter your Upline ID",
                    Toast.LENGTH_SHORT).show();
            requestFocus(uplineID);
            cancel = true;
        }

        if (!cancel) {
            // With no network, only a toast is shown and no request is sent.
            if (Config.isNetworkAvailable(getActivity())) {
                registrationSubmit(name_get, email_get, mobile_get, uplineID_get);
            } else {
                Toast.makeText(getActivity(),
                        "No internet connection.",
                        Toast.LENGTH_LONG).show();
            }

        }


    }
    public void registrationSubmit(String strName,String strEmail, String strMobileNo,String strUplineID){
        pd.show();

        // A new request queue is created on every submit, and stopped once its answer or error has
        // come.
        RequestQueue queue =  Volley.newRequestQueue(getActivity());
        // Each value goes through Uri.encode so spaces, '&' or '@' cannot break the query string;
        // for example "A B" becomes "A%20B" and "a@b" becomes "a%40b".
        final String url = "https://www.shop-server.example/AndroidAddUser"+"?Name="+Uri.encode(strName)+"&Email="+Uri.encode(strEmail)+"&Mobile="+Uri.encode(strMobileNo)+"&Upline_id="+Uri.encode(strUplineID);
        Log.d("url_reistration",url);

        // prepare the Request
        StringRequest stringRequest= new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the dialog is gone whatever the reply turns
                        // out to contain.
                        pd.hide();
                        queue.stop();
                        Log.d("Response_registration", response);
                        // Parse the response from here
                        Document doc = null;

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // Entity references are kept as reference nodes rather than expanded into
                        // the surrounding text.
                        dbf.setExpandEntityReferences(false);
                        try {
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));
                            // Any parse failure is only logged and leaves doc null, which is
                            // handled by the check below.
                            doc = db.parse(is);

                        } catch (ParserConfigurationException e) {
                            Log.e("Error: ", e.getMessage());
                        } catch (SAXException e) {
                            Log.e("Error: ", e.getMessage());
                        } catch (IOException e) {
                            Log.e("Error: ", e.getMessage());
                        }

                        // Nothing to show if the response could not be parsed or the fragment has
                        // left its activity
                        if (doc == null || getActivity() == null) {
                            return;
                        }

                        // Only the first ADDUSERDETAILS element is read; STATUS, MSG and ERRORMSG
                        // are searched for beneath it.
                        NodeList nodeList = doc.getElementsByTagName("ADDUSERDETAILS");
                        Element e = (Element) nodeList.item(0);
                        String strStatus = getValue(e,"STATUS");

                        // A status of "1" shows MSG and "0" shows ERRORMSG. Any other value,
                        // including the empty string returned for a missing STATUS, shows nothing,
                        // and the progress dialog is already hidden.
                        if (strStatus.equals("1")) {
                            String strMsg = getValue(e,"MSG");
                            ecommerceAlertDialog.showAlertDialog(getActivity(), "", strMsg ,false);

                        }else if(strStatus.equals("0")) {
                            String strErrMsg = getValue(e,"ERRORMSG");
                            ecommerceAlertDialog.showAlertDialog(getActivity(), "", strErrMsg, false);

                        }

                    }
                }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the dialog and stops the queue just as the success path does, then skips
                // the toast when the fragment has no activity.
                pd.hide();
                queue.stop();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),
                        "We are unable to reach our servers. Please check your network/internet connection.",
                        Toast.LENGTH_LONG).show();

                Log.e("Error", error.toString(), error);

            }
        });

        // set TimeOut
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add your Request to RequestQueue
        queue.add(stringRequest);

    }


    /**
     * Finds the first descendant of item named tagName and returns its text. For example,
     * <STATUS>1</STATUS> gives "1", and a missing tag gives an empty string.
     */
    public String getValue(Element item, String tagName) {

        return getElementValue(item.getElementsByTagName(tagName).item(0));

    }

    /**
     * Returns the value of the first TEXT_NODE child only; a CDATA section or an element node is
     * skipped. A null node, a node with no children, or one with no text child gives an empty
     * string.
     */
    public final String getElementValue(Node elem) {
        Node child;
        if (elem != null && elem.hasChildNodes()) {
            for (child = elem.getFirstChild(); child != null; child = child
                    .getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE) {
                    return child.getNodeValue();
                }
            }
        }
        return "";
    }

    /**
     * The soft input mode is set only if the view actually took focus. The value passed replaces
     * the whole earlier mode, including the pan setting made in onActivityCreated.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
