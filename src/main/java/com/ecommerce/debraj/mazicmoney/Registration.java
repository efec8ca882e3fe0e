/*
 * Collects name, email, mobile number and upline ID, submits them as a new-user request, and
 * handles the XML reply. onCreate hides the action bar, applies the font and wires the button to
 * registrationForm. registrationForm stops at the first empty field; otherwise, when the network
 * is available, it calls registrationSubmit. The success callback parses the reply with getValue
 * and getElementValue. It either moves on to LoginActivity or shows the server's error text.
 * Network failures show a toast, and the progress dialog is hidden in both callbacks.
 */
package com.ecommerce.debraj.mazicmoney;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.ecommerce.debraj.mazicmoney.utility.Config;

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

public class Registration extends AppCompatActivity {
    EditText name,email,mobile,uplineID;
    Button btn_registration;
    private ProgressDialog pd;
    /**
     * Hold the most recent trimmed-free raw text of each field, refreshed on every submit attempt.
     */
    String name_get,email_get,mobile_get,uplineID_get;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getSupportActionBar().hide();
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/Lato-Regular.ttf");

        name=findViewById(R.id.name);
        name.setTypeface(font);

        email=findViewById(R.id.email);
        email.setTypeface(font);

        mobile=findViewById(R.id.mobile);
        mobile.setTypeface(font);

        uplineID=findViewById(R.id.uplineID);
        uplineID.setTypeface(font);

        btn_registration=findViewById(R.id.btn_registration);
        btn_registration.setTypeface(font);

        pd = new ProgressDialog(this);
        pd.setMessage("Please wait while verifying !!!");

        btn_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrationForm();//call submission
            }
        });
    }

    /**
     * Fields are checked in screen order: name, email, mobile, upline ID. Only the first empty one
     * is reported and focused, and no format validation is done. Unlike the transfer screen, the
     * fields are not cleared after submission.
     */
    public void registrationForm(){
        name_get=name.getText().toString();
        email_get=email.getText().toString();
        mobile_get=mobile.getText().toString();
        uplineID_get=uplineID.getText().toString();

        Boolean cancel = false;

        if (TextUtils.isEmpty(name_get)) {
            Toast.makeText(getApplicationContext(), "Enter your Name", Toast.LENGTH_SHORT).show();
            requestFocus(name);
            cancel = true;
        } else if (TextUtils.isEmpty(email_get)) {
            Toast.makeText(getApplicationContext(), "Enter your Email", Toast.LENGTH_SHORT).show();
            requestFocus(email);
            cancel = true;
        } else if (TextUtils.isEmpty(mobile_get)) {
            Toast.makeText(getApplicationContext(), "Enter your Mobile Number", Toast.LENGTH_SHORT).show();
            requestFocus(mobile);
            cancel = true;
        } else if (TextUtils.isEmpty(uplineID_get)) {
            Toast.makeText(getApplicationContext(), "Enter your Upline ID", Toast.LENGTH_SHORT).show();
            requestFocus(uplineID);
            cancel = true;
        }


        if(!cancel){
            if (Config.isNetworkAvailable(getApplicationContext())) {
                registrationSubmit(name_get,email_get,mobile_get,uplineID_get);
            }else
                Toast.makeText(this, "No internet connection.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Every value is passed through Uri.encode before it goes into the query string. A fresh queue
     * is created for each call and stopped in both callbacks.
     */
    public void registrationSubmit(String strName, String strEmail, String strMobileNo, String strUplineID){
        pd.show();


        RequestQueue queue = Volley.newRequestQueue(this);
        String url ="http://www.samplewallet.example/AndroidAddUser?Name="+ Uri.encode(strName) +"&Email="+ Uri.encode(strEmail) +"&Mobile="+ Uri.encode(strMobileNo) +"&Upline_id="+ Uri.encode(strUplineID);
        Log.d("url_reistration",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.hide();
                        queue.stop();
                        Log.d("Response_registration",response);

                        Document doc = null;
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        try {
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));

                            doc = db.parse(is);
                        } catch (ParserConfigurationException e) {
                            Log.e("Error: ", e.getMessage());

                        } catch (SAXException e) {
                            Log.e("Error: ", e.getMessage());

                        } catch (IOException e) {
                            Log.e("Error: ", e.getMessage());
                        }

                        // Parse failures were only logged, so an unreadable reply ends here with
                        // no message to the user.
                        if (doc == null) {
                            return;
                        }

                        // Only the first ADDUSERDETAILS element is read, so the reply must contain
                        // one.
                        NodeList nodeList = doc.getElementsByTagName("ADDUSERDETAILS");
                        Element e = (Element) nodeList.item(0);
                        String strStatus = getValue(e, "STATUS");
                        // The match is exact, not case-insensitive. "1" shows MSG, opens
                        // LoginActivity and finishes this screen so Back does not return to the
                        // form. "0" shows ERRORMSG and keeps the form open. Any other STATUS,
                        // including "" when the tag is missing, does nothing.
                        if(strStatus.equals("1")){
                            String strMsg = getValue(e, "MSG");
                            Toast.makeText(Registration.this, strMsg, Toast.LENGTH_LONG).show();
                            Intent intent= new Intent(Registration.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }else if(strStatus.equals("0")) {
                            String strErrMsg = getValue(e, "ERRORMSG");
                            Toast.makeText(Registration.this, strErrMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.hide();
                queue.stop();
                Toast.makeText(Registration.this, "We are unable to reach our servers. Please check your network/internet connection.", Toast.LENGTH_LONG).show();
                Log.e("Error", error.toString(), error);
            }
        });
        // Each attempt waits up to 500 seconds (500 * 1000 ms) before Volley retries with its
        // default count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Looks up the first descendant with tagName anywhere under element; a missing tag yields ""
     * through getElementValue.
     */
    public String getValue(Element element, String tagName) {
        return getElementValue(element.getElementsByTagName(tagName).item(0));
    }



    /**
     * Scans the direct children and returns the first text node's value. An element holding only
     * child elements, or a null node, yields "".
     */
    public final String getElementValue(Node elem) {
        Node child;
        if (elem != null && elem.hasChildNodes()) {
            for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE) {

                    return child.getNodeValue();
                }
            }
        }
        return "";

    }
    /**
     * The keyboard is forced visible only if the view accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
