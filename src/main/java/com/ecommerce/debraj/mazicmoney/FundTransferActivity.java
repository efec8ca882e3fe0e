/*
 * Lets a signed-in user send an amount to another user ID and reports the server's verdict in an
 * alert dialog. onCreate sets up the toolbar, fonts and button, and pre-fills the receiver from
 * the launching intent. A click runs balanceTransferValidation, which reads the stored
 * credentials, checks both fields and the network, and then calls balanceTransferRequest. That
 * method sends a Volley GET request and parses the XML reply through getValue and getElementValue.
 * The progress dialog is shown before sending and hidden in both the success and the error
 * callback.
 */
package com.ecommerce.debraj.mazicmoney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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

public class FundTransferActivity extends Activity {
    Button btn_transfer;
    EditText edittext_number, edittext_amount;
    private ProgressDialog pd;
    EcommerceAlertDialog ecommerceAlertDialog;
    public static FundTransferActivity instance;
    SharedPreferences prefs;
    /**
     * Filled on each validation pass; the credentials come from shared preferences and the other
     * two from the input fields.
     */
    String userIDGet, passwordGet, amountGet, toUserIDGet;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_transfer);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.balance_transfer);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait while verifying !!!");
        ecommerceAlertDialog = new EcommerceAlertDialog();

        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/Lato-Regular.ttf");

        edittext_number = findViewById(R.id.edittext_number);
        edittext_number.setTypeface(font);
        // Requires a "username" extra on the launching intent; every whitespace character is
        // removed, so "ab 12 " becomes "ab12".
        edittext_number.setText(getIntent().getStringExtra("username").replaceAll("\\s",""));

        edittext_amount = findViewById(R.id.edittext_amount);
        edittext_amount.setTypeface(font);

        btn_transfer = findViewById(R.id.btn_transfer);
        btn_transfer.setTypeface(font);

        btn_transfer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                balanceTransferValidation();
            }
        });

    }

    /**
     * Checks the receiver first and the amount only when the receiver is present, so one click
     * raises at most one toast. Both fields are cleared once the request is queued, before any
     * reply arrives; the values have already been copied into the fields above.
     */
    public void balanceTransferValidation(){

        prefs = getSharedPreferences("ECommerce_App_", MODE_PRIVATE);
        userIDGet = prefs.getString("ECommerce_App_uid", "");
        passwordGet = prefs.getString("ECommerce_App_password", "");
        amountGet = edittext_amount.getText().toString();
        toUserIDGet = edittext_number.getText().toString();
        Boolean cancel = false;
        // TextUtils.isEmpty is true for null as well as for a zero-length string; no numeric or
        // format check is made on either value.
        if (TextUtils.isEmpty(toUserIDGet) || toUserIDGet.equalsIgnoreCase("")) {
            Toast.makeText(this, "Enter Receiver UserID", Toast.LENGTH_SHORT).show();
            requestFocus(edittext_number);
            cancel = true;
        } else {
            if (TextUtils.isEmpty(amountGet) || amountGet.equalsIgnoreCase("")) {
                Toast.makeText(this, "Enter Amount", Toast.LENGTH_SHORT).show();
                requestFocus(edittext_amount);
                cancel = true;
            }
        }
        if (!cancel) {
            if (Config.isNetworkAvailable(this)) {
                balanceTransferRequest(userIDGet,passwordGet,amountGet,toUserIDGet);
                edittext_number.setText("");
                edittext_amount.setText("");
            }else
                Toast.makeText(this, "No internet connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each parameter goes through Uri.encode, so a value containing a space or '&' stays inside
     * its own query parameter.
     */
    private void balanceTransferRequest(String userID, String password, String amount, String toUserID) {
        pd.show();

        // A new queue is created for each request and stopped in whichever callback runs.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://www.samplewallet.example/balTranMobileApps?uid=" + Uri.encode(userID) + "&pass=" + Uri.encode(password) + "&amnt=" + Uri.encode(amount) + "&touid=" + Uri.encode(toUserID);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.hide();
                        queue.stop();
                        Log.d("Response_bal_trnsfr",response);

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

                        // A reply that cannot be parsed leaves doc null; the method returns
                        // silently after the progress dialog has already been hidden.
                        if (doc == null) {
                            return;
                        }

                        NodeList nodeList = doc.getElementsByTagName("BALANCETRANSFER");

                            // Reads only the first BALANCETRANSFER element, so the reply must
                            // contain at least one.
                            Element e = (Element) nodeList.item(0);
                        String transfr_response = getValue(e, "RESPONSE");
                        String transfr_status = getValue(e, "STATUS");


                            // The comparison ignores case. On FAILED, STATUS holds the message to
                            // show; on SUCCESS it holds the transaction ID. Any other RESPONSE
                            // value shows nothing.
                            if (transfr_response.equalsIgnoreCase("FAILED")) {
                                ecommerceAlertDialog.showAlertDialog(FundTransferActivity.this, "", transfr_status, false);
                            } else if (transfr_response.equalsIgnoreCase("SUCCESS")) {
                                ecommerceAlertDialog.showAlertDialog(FundTransferActivity.this, "", "Your transaction successfull\n" + "Your transaction ID =" + transfr_status, false);
                            }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.hide();
                queue.stop();
                ecommerceAlertDialog.showAlertDialog(FundTransferActivity.this,"", "We are unable to reach Sample Wallet servers. Please check your network/internet connection.",false);
                Log.e("Error", error.toString(), error);
            }
        });
        // 500 * 1000 ms gives each attempt a 500-second timeout, with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
    /**
     * Returns the text of the first descendant with the given tag, or "" when no such tag exists.
     */
    public String getValue(Element element, String tagName) {
        return getElementValue(element.getElementsByTagName(tagName).item(0));
    }



    /**
     * Returns the value of the first direct TEXT_NODE child. For example, <STATUS>42</STATUS>
     * gives "42". A null node, or one with no text child, gives "". CDATA children have their own
     * node type and are skipped.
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
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
