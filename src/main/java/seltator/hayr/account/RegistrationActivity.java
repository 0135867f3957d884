/*
 * Runs the sign-up screen: it collects name, birth date, email, mobile number and password, checks
 * them, and posts them to the registration API. A terms checkbox must be ticked before any field
 * is checked. The country-code picker fetches a map of country names to dial codes on first use
 * and keeps them in two parallel lists, which feed an AlertDialog list built from the inner
 * Adapter. The server reply goes to onRegister, which either opens OTP verification with the full
 * phone number and user id, or shows the first message for the first error field found. Back
 * navigation from this screen always restarts LoginActivity with the back stack cleared.
 */
package seltator.hayr.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.MyClickableSpan;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.Validations;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.advancedviews.ATextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

import vaibhav.webhandler.W;

public class RegistrationActivity extends Activity {
    AEditText et_firstName, et_lastName, et_dob, et_email, et_mobileNo, et_password, et_addCard;
    AButton btn_next;
    LinearLayout li_mobile_code;
    ATextView tv_mobile_code;

    private String imageUrl, name, birthdate, surname, email_fb;
    ATextView tv_term_conditions;
    Calendar myCalendar = Calendar.getInstance();
    /**
     * code_list and country_list are parallel: index i in one matches index i in the other, so
     * they must always be appended and read together.
     */
    ArrayList<String> code_list = new ArrayList<>();
    ArrayList<String> country_list = new ArrayList<>();
    /**
     * Default dial code; replaced whenever a country is picked in countryCode.
     */
    String code = "+91";
    LinearLayout linear_firstName, linear_lastName, linear_email, linear_mobileNo, linear_password, linear_dob;
    CheckBox checkBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);

        et_firstName = (AEditText) findViewById(R.id.editText_firstName);
        et_lastName = (AEditText) findViewById(R.id.editText_lastName);
        et_dob = (AEditText) findViewById(R.id.editText_dateOfBirth);
        et_email = (AEditText) findViewById(R.id.editText_email);
        et_mobileNo = (AEditText) findViewById(R.id.editText_mobileNO);
        et_password = (AEditText) findViewById(R.id.editText_password);
        et_addCard = (AEditText) findViewById(R.id.editText_addCard);
        btn_next = (AButton) findViewById(R.id.button_next);
        li_mobile_code = (LinearLayout) findViewById(R.id.linear_mobile_code);
        tv_mobile_code = (ATextView) findViewById(R.id.text_mobile_code);
        tv_term_conditions = (ATextView) findViewById(R.id.textView_terms_conditions);
        linear_firstName = (LinearLayout) findViewById(R.id.linear_firstName);
        linear_lastName = (LinearLayout) findViewById(R.id.linear_lastName);
        linear_email = (LinearLayout) findViewById(R.id.linear_email);
        linear_mobileNo = (LinearLayout) findViewById(R.id.linear_mobileNo);
        linear_password = (LinearLayout) findViewById(R.id.linear_password);
        linear_dob = (LinearLayout) findViewById(R.id.linear_dob);
        checkBox = (CheckBox) findViewById(R.id.checkBox1);

        // The on-screen back arrow does the same as the hardware back key, except that it does not
        // finish this activity itself.
        findViewById(R.id.imgView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegistrationActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        SpannableString spanString = new SpannableString(this.getResources().getString(R.string.underline_policy));
        // The resource text is passed through a SpannableString and back to plain text, and then
        // only the "TERMS AND CONDITIONS" part is made clickable.
        tv_term_conditions.setText(addClickablePartTextViewResizable(spanString.toString(), "TERMS AND CONDITIONS"));
        tv_term_conditions.setClickable(true);
        tv_term_conditions.setLinkTextColor(getResources().getColor(R.color.colorPrimary));
        tv_term_conditions.setMovementMethod(LinkMovementMethod.getInstance());

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked or sent until the terms checkbox is ticked.
                if (checkBox.isChecked()) {
                    // Every border is reset first, so red marks from an earlier attempt disappear
                    // for fields that are now filled.
                    linear_firstName.setBackground(getResources().getDrawable(R.drawable.transparent_eco_border));
                    linear_lastName.setBackground(getResources().getDrawable(R.drawable.transparent_eco_border));
                    linear_email.setBackground(getResources().getDrawable(R.drawable.transparent_eco_border));
                    linear_mobileNo.setBackground(getResources().getDrawable(R.drawable.transparent_eco_border));
                    linear_password.setBackground(getResources().getDrawable(R.drawable.transparent_eco_border));
                    linear_dob.setBackground(getResources().getDrawable(R.drawable.transparent_eco_border));
                    String firstName = et_firstName.getText().toString();
                    String lastName = et_lastName.getText().toString();
                    String email = et_email.getText().toString();
                    String birthDate = et_dob.getText().toString();
                    String mobileNo = et_mobileNo.getText().toString();
                    et_addCard.getText().toString();
                    String pass = et_password.getText().toString();
                    boolean status = true;

                    // Every blank field gets a red border, not just the first one, and status ends
                    // up false if any of them is blank.
                    if (et_firstName.getText().toString().trim().isEmpty()) {
                        status = false;
                        linear_firstName.setBackground(getResources().getDrawable(R.drawable.error_eco_border));
                    }else{
                        status = true;
                    }

                    if (et_firstName.getText().toString().trim().isEmpty()) {
                        status = false;
                        linear_firstName.setBackground(getResources().getDrawable(R.drawable.error_eco_border));
                    }
                    if (et_lastName.getText().toString().trim().isEmpty()) {
                        status = false;
                        linear_lastName.setBackground(getResources().getDrawable(R.drawable.error_eco_border));
                    }
                    if (et_dob.getText().toString().trim().isEmpty()) {
                        status = false;
                        linear_dob.setBackground(getResources().getDrawable(R.drawable.error_eco_border));
                    }
                    if (et_email.getText().toString().trim().isEmpty()) {
                        status = false;
                        linear_email.setBackground(getResources().getDrawable(R.drawable.error_eco_border));
                    }
                    if (et_mobileNo.getText().toString().trim().isEmpty()) {
                        status = false;
                        linear_mobileNo.setBackground(getResources().getDrawable(R.drawable.error_eco_border));
                    }
                    if (et_password.getText().toString().trim().isEmpty()) {
                        status = false;
                        linear_password.setBackground(getResources().getDrawable(R.drawable.error_eco_border));
                    }



                    if (!status) {
                        Utilities.showDialog(v.getContext(), "Please enter the required fields");
                    } else {
                        // The checks run in a fixed order, and only the first failing one shows
                        // its message: first name, last name, birth date, email, mobile number,
                        // then password.
                        if (!Validations.isTextNull(v.getContext(), 1, 100, firstName)) {
                            Utilities.showDialog(v.getContext(), getString(R.string.text_please_enter_firstName));
                        } else if (!Validations.isTextNull(v.getContext(), 2, 100, firstName)) {
                            Utilities.showDialog(v.getContext(), getString(R.string.text_please_enter_valid_firstName));
                        } else if (!Validations.isTextNull(RegistrationActivity.this, 1, 100, et_lastName)) {
                            Utilities.showDialog(v.getContext(), getString(R.string.text_please_enter_lastName));
                        } else if (!Validations.isTextNull(RegistrationActivity.this, 2, 100, et_lastName)) {
                            Utilities.showDialog(v.getContext(), getString(R.string.text_please_enter_valid_lastName));
                        } else if (!Validations.isTextNull(RegistrationActivity.this, 0, 100, et_dob)) {
                            Utilities.showDialog(v.getContext(), getString(R.string.text_please_enter_dob));
                        } else if (!email.isEmpty()) {
                            if (Validations.isValid(RegistrationActivity.this, et_email, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                                // The mobile number is checked with bounds 5 and 16, and the
                                // password below with 8 and 100.
                                if (!Validations.isTextNull(RegistrationActivity.this, 5, 16, et_mobileNo)) {
                                    Utilities.showDialog(v.getContext(), getString(R.string.text_please_enter_valid_mobileNo));
                                } else if (!Validations.isTextNull(RegistrationActivity.this, 8, 100, et_password)) {
                                    Utilities.showDialog(v.getContext(), getString(R.string.text_new_password_8character));
                                } else {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("first_name", firstName);
                                    hashMap.put("last_name", lastName);
                                    hashMap.put("email", email);
                                    hashMap.put("date_of_birth", birthDate);
                                    // The sent number is the picker label's text plus the typed
                                    // digits, for example "+91" + "9876543210" gives
                                    // "+919876543210".
                                    hashMap.put("contact_number", tv_mobile_code.getText().toString() + mobileNo);
                                    hashMap.put("password", pass);

                                    // The reply is routed to onRegister, which is named here as a
                                    // string.
                                    W.w(RegistrationActivity.this, GlobalConstant.getRegisterApiUrl(), hashMap, 2, "onRegister", getString(R.string.text_please_wait)).execute();
                                }
                            } else {
                                Utilities.showDialog(v.getContext(), getString(R.string.text_please_enter_valid_email));
                            }
                        } else {
                            Utilities.showDialog(v.getContext(), getString(R.string.text_please_enter_valid_email));
                        }
                    }
                }else{
                    Utilities.showDialog(v.getContext(), "Please accept Term and Conditions.");
                }
            }
        });

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based, and so is Calendar.MONTH, so the value is
                // stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        et_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the last chosen date, or today's date if none has been
                // chosen. The max date stops future birth dates from being picked.
                DatePickerDialog dpd = new DatePickerDialog(RegistrationActivity.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();
            }
        });

        li_mobile_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code list is fetched only while it is empty. If a reply adds no codes, the
                // next tap fetches again.
                if (code_list.isEmpty()) {
                    W.w(v.getContext(), RegistrationActivity.this, GlobalConstant.getCountryCodeApi(), 1, "onGet", "Please wait...").execute();
                } else {
                    countryCode();
                }
            }
        });
    }

    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // Locale.US keeps ASCII digits, so 5 March 2001 always becomes "2001-03-05".
        et_dob.setText(sdf.format(myCalendar.getTime()));
    }

    private SpannableStringBuilder addClickablePartTextViewResizable(final String strSpanned, final String spanableText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // The span covers the first case-sensitive match of spanableText; tapping it opens the
        // policy web view.
        ssb.setSpan(new MyClickableSpan(RegistrationActivity.this, new MyClickableSpan.ClickInterface() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(v.getContext(), RegistrationPolicyWebViewActivity.class));
                    }
                }), strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText) + spanableText.length(), 0
        );

        return ssb;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void onRegister(final HashMap<String, Object> json) {
        // A reply that echoes first_name counts as success. Any other reply is scanned for error
        // keys in this order: email, contact_number, date_of_birth, password, then
        // non_field_errors.
        if (json.containsKey("first_name")) {
            Utilities.showDialogCancelFalse(RegistrationActivity.this, getString(R.string.text_registration_successful), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(RegistrationActivity.this, OTPVerificationActivity.class);
                    // The OTP screen gets the same dial code plus number that was sent, along with
                    // the new user's id from the reply.
                    i.putExtra("contact", tv_mobile_code.getText().toString() + et_mobileNo.getText().toString());
                    i.putExtra("id", json.get("id").toString());
                    startActivity(i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        } else if (json.containsKey("email")) {
            try {
                // The error is expected as a JSON array, and only its first message is shown. If
                // it does not parse as an array, the raw value is shown instead.
                Utilities.showDialog(RegistrationActivity.this, new JSONArray(json.get("email").toString()).getString(0));
            } catch (Exception e) {
                Utilities.showDialog(RegistrationActivity.this, json.get("email").toString());
                e.printStackTrace();
            }
        } else if (json.containsKey("contact_number")) {
            try {
                Utilities.showDialog(RegistrationActivity.this, new JSONArray(json.get("contact_number").toString()).getString(0));
            } catch (Exception e) {
                Utilities.showDialog(RegistrationActivity.this, json.get("contact_number").toString());
                e.printStackTrace();
            }
        } else if (json.containsKey("date_of_birth")) {
            try {
                Utilities.showDialog(RegistrationActivity.this, new JSONArray(json.get("date_of_birth").toString()).getString(0));
            } catch (Exception e) {
                Utilities.showDialog(RegistrationActivity.this, json.get("date_of_birth").toString());
                e.printStackTrace();
            }
        } else if (json.containsKey("password")) {
            try {
                String str = "";
                ArrayList list = new ArrayList<>();
                // All password messages are joined with no separator, for example ["Too
                // short.","Too common."] gives "Too short.Too common.".
                list = Utilities.getArrayListFromJsonArray(json.get("password").toString());
                for (int i = 0; i < list.size(); i++) {
                    str += list.get(i).toString();
                }
                Utilities.showDialog(RegistrationActivity.this, str);
            } catch (Exception e) {
                Utilities.showDialog(RegistrationActivity.this, json.get("password").toString());
                e.printStackTrace();
            }
        }else {
            try {
                Utilities.showDialog(RegistrationActivity.this, new JSONArray(json.get("non_field_errors").toString()).getString(0));
            } catch (Exception e) {
                // Also reached when non_field_errors is missing, because the get then returns null
                // and the toString call throws.
                Utilities.showDialog(RegistrationActivity.this, "Unknown Error");
            }
        }
    }

    public void onGet(final HashMap<String, Object> json) {
        Set<String> keys = json.keySet();
        List<String> list_keys = new ArrayList<>(keys);
        // Every remaining key is taken as a country name, so the status entry must be removed
        // before the lists are built.
        list_keys.remove("http_status_code");
        // The case-insensitive sort puts "France" before "india", and those two names would be
        // split apart under a plain compareTo.
        Collections.sort(list_keys, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return left.compareToIgnoreCase(right);
            }
        });


        for (String key : list_keys) {
            // Each key goes into country_list and its value into code_list at the same index.
            code_list.add(json.get(key).toString());
            country_list.add(key);
        }

        if (!code_list.isEmpty()) {
            countryCode();
        }
    }

    private void countryCode() {
        // The builder is marked not cancelable, but setCancelable(true) on the created dialog
        // below is called later and wins, so back or an outside tap closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar).setCancelable(false);
        builder.setAdapter(new Adapter(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped position indexes code_list directly, so both the label and the code
                // field get the same dial code.
                tv_mobile_code.setText(code_list.get(which));
                code = code_list.get(which);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
        ListView listView = alert.getListView();
        // The list view only exists once the dialog is shown, so divider styling has to come after
        // show().
        listView.setDivider(new ColorDrawable(Color.rgb(128, 128, 128)));
        listView.setDividerHeight(1);
    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(RegistrationActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        // The login activity is started first, then super finishes this one.
        super.onBackPressed();
    }

    /**
     * Lists countries for the picker dialog, drawing straight from the outer parallel lists rather
     * than holding its own data.
     */
    class Adapter extends BaseAdapter {
        public Adapter() {
        }

        @Override
        public int getCount() {
            return code_list.size();
        }

        @Override
        public Object getItem(int position) {
            // The dialog's click listener uses the position, not the item, so returning null here
            // and 0 as the id is never read in the shown code.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View child, ViewGroup parent) {
            // A new row is inflated on every call and the recycled child view is ignored.
            View row = LayoutInflater.from(RegistrationActivity.this).inflate(R.layout.list_items_country, null);

            TextView tv_country_name = (TextView) row.findViewById(R.id.text);
            // Each row reads like "India (+91)", with the name and code taken from the same index.
            tv_country_name.setText(country_list.get(position) + " (" + code_list.get(position) + ")");


            return row;
        }

        private void selectQuality(int id) {
        }
    }
}
