/*
 * Binds a list of appointment maps to rows that show a company name, a time and a completion check
 * box, and lets the user mark an appointment done. Tapping a row's texts opens
 * ClientAddressActivity with the clientArray object at the same position, so data and clientArray
 * must stay aligned by index. Checking the box opens a modal dialog for a comment, date, time,
 * productive choice and amount. Its OK button parses the date and time to epoch seconds, updates
 * the row's map and styling, and reports to the hosting AppointmentListActivity.
 */
package com.elmetor.adaptor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elmetor.R;
import com.elmetor.activity.AppointmentListActivity;
import com.elmetor.activity.ClientAddressActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentListViewAdaptor extends BaseAdapter {

    Context context;
    /**
     * These dialog fields are reassigned each time a completion dialog opens, and timePickerData
     * and mDateSetListener write into them, so the pickers target the most recently opened dialog.
     */
    EditText timeTxt;
    EditText dateTxt;
    EditText txtComment;
    EditText etAmount;
    RadioGroup radioGroup;
    /**
     * These values are copied from the row's map when its box is checked and read by the OK
     * handler, which parses DailyTaskId and DatabaseId with Integer.parseInt.
     */
    String DailyTaskId = null;
    String CompanyName = null;
    String ContactPerson = null;
    String AppointmentTime = null;
    String dateString = null;
    String DatabaseId = null;
    /**
     * datePickerData fills this field and mDateSetListener then sets it to the picked date to get
     * the month name, so it must be assigned before that listener runs.
     */
    private Calendar c;
    Boolean isInternetPresent = false;
    /**
     * A task counts as unproductive until the thumbs-up is chosen.
     */
    boolean isProductive = false;
    /**
     * Holds one map per row, with keys such as CompanyName, AppointmenTime, Status (a Boolean),
     * ContactPerson, DailyTaskId and DatabaseId; getView writes Status and CompletedTime back into
     * it.
     */
    List<Map<String, Object>> data;
    /**
     * Indexed in step with data: the row at position n opens the JSON object at index n.
     */
    JSONArray clientArray;

    public AppointmentListViewAdaptor(Context context, List<Map<String, Object>> data, JSONArray clientArray) {
        this.context = context;
        this.data = data;
        this.clientArray = clientArray;

    }

    @Override
    public Map<String, ?> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row order in data.
        return position;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getViewTypeCount() {
        // Every row gets its own view type, and getItemViewType returns the position, so the list
        // only hands getView a recycled view built for that same position, whose listeners were
        // also set for that position.
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderView holderView;

        // A fresh view is inflated and its children cached in a HolderView tag; a recycled view
        // just returns the cached holder.
        if (convertView == null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.appoitment_list, parent, false);

            holderView = new HolderView();
            holderView.companyName = (TextView) convertView.findViewById(R.id.clientnm);
            holderView.time = (TextView) convertView.findViewById(R.id.time);
            holderView.aSwitch = (CheckBox) convertView.findViewById(R.id.togglebtn);
            holderView.view = convertView.findViewById(R.id.viewlist);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // Status must be a non-null Boolean, because it is cast and unboxed for setChecked.
        holderView.companyName.setText((String) data.get(position).get("CompanyName"));
        holderView.time.setText((String) data.get(position).get("AppointmenTime"));
        holderView.aSwitch.setChecked((Boolean) data.get(position).get("Status"));
        ContactPerson = (String) data.get(position).get("ContactPerson");
        dateString = (String) data.get(position).get(dateString);
        // Red is for a disabled box and green for an enabled one. Completed boxes stay enabled and
        // are only made unclickable, so the green entry is the one shown.
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[]{

                        Color.RED //disabled
                        , Color.parseColor("#6aa03b") //enabled

                }
        );

        if (holderView.aSwitch.isChecked()) {


            // A completed row cannot be unchecked by tapping, so a finished appointment is not
            // reopened from the list.
            holderView.aSwitch.setClickable(false);
            holderView.view.setVisibility(View.VISIBLE);
            holderView.time.setTextColor(Color.parseColor("#6aa03a"));
            holderView.companyName.setTextColor(Color.parseColor("#979899"));
            holderView.aSwitch.setButtonTintList(colorStateList);
            convertView.setBackgroundColor(Color.parseColor("#f4f5f7"));


        }
        // The marker view is shown only for completed rows.
        if (!holderView.aSwitch.isChecked()) {
            holderView.view.setVisibility(View.INVISIBLE);
        }

        // The time, the marker view and the company name share this listener, so tapping any of
        // them opens the same client screen.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject objSelected = null;
                int taskId=0;
                int mDatabaseId = 0;

                try {
                    objSelected = clientArray.getJSONObject(position);

                    // taskId comes from the JSON object's id field and mDatabaseId from the row
                    // map's DatabaseId; each keeps its 0 default if the read fails before reaching
                    // it.
                    taskId =objSelected.getInt("id");
                    mDatabaseId = Integer.parseInt(data.get(position).get("DatabaseId").toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent i = new Intent(context, ClientAddressActivity.class);

                i.putExtra("jsonObject", objSelected.toString());
                i.putExtra("TaskId", taskId);
                i.putExtra("DatabaseId", mDatabaseId );

                context.startActivity(i);

            }
        };

        holderView.time.setOnClickListener(clickListener);
        holderView.view.setOnClickListener(clickListener);
        holderView.companyName.setOnClickListener(clickListener);

        // The listener outlives this call, so it captures a final copy of the row view to restyle
        // after OK.
        final View finalConvertView = convertView;
        holderView.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton v, final boolean isChecked) {

                // Runs on user taps and on programmatic setChecked calls that change the state,
                // including the Cancel button's uncheck, which lands in the else branch.
                if (v.isChecked()) {

                    CompanyName = (String)
                            data.get(position).get("CompanyName");
                    ContactPerson = (String) data.get(position).get("ContactPerson");
                    DailyTaskId = (String) data.get(position).get("DailyTaskId");
                    AppointmentTime = (String) data.get(position).get("AppointmenTime");
                    dateString = (String) data.get(position).get("dateString");
                    DatabaseId = (String) data.get(position).get("DatabaseId");


                    // Neither back nor an outside touch closes the dialog, so it only ends through
                    // OK or Cancel.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dialoglayout);
                    dialog.getWindow().setBackgroundDrawable(null);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);


                    TextView compName = (TextView) dialog.findViewById(R.id.txtCompanyname);
                    compName.setText(CompanyName);

                    TextView contactPerson = (TextView) dialog.findViewById(R.id.txtContactperson);
                    contactPerson.setText(ContactPerson);

                    txtComment = (EditText) dialog.findViewById(R.id.txtComment);


                    dateTxt = (EditText) dialog.findViewById(R.id.txtDate);
                    // The date starts from the row map's dateString entry; the OK handler expects
                    // dd MMM yyyy text, the same form mDateSetListener writes.
                    dateTxt.setText(dateString);
                    timeTxt = (EditText) dialog.findViewById(R.id.txtTime);

                    etAmount = (EditText) dialog.findViewById(R.id.etPrice);
                    // The amount stays locked until the productive button is chosen.
                    etAmount.setEnabled(false);


                    Date date = new Date();
                    // This "h:mm a" pattern must stay matched to the time part of the parse
                    // pattern in the OK handler, in English as the row's date is.
                    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                    System.out.println(sdf.format(date));

                    // The time field starts at the current time, so 15:07 shows as "3:07 PM".
                    timeTxt.setText(sdf.format(date));


                    // Swaps the thumb icons and toggles the amount field; the OK handler reads
                    // isProductive when reporting.
                    radioGroup = (RadioGroup) dialog.findViewById(R.id.rdgProductive);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            if (i == R.id.rdbProductive) {
                                isProductive = true;
                                ((RadioButton) dialog.findViewById(R.id.rdbProductive)).setBackgroundResource(R.drawable.ic_thumbup_sel);
                                ((RadioButton) dialog.findViewById(R.id.rdbUnProductive)).setBackgroundResource(R.drawable.ic_thumbdn);
                                etAmount.setEnabled(true);
                                etAmount.setFocusable(true);
                                etAmount.setBackgroundResource(R.drawable.etborder);
                            } else if (i == R.id.rdbUnProductive) {
                                isProductive = false;
                                ((RadioButton) dialog.findViewById(R.id.rdbProductive)).setBackgroundResource(R.drawable.ic_thumbup);
                                ((RadioButton) dialog.findViewById(R.id.rdbUnProductive)).setBackgroundResource(R.drawable.ic_thumbdn_sel);
                                etAmount.setEnabled(false);
                                etAmount.setBackgroundResource(R.drawable.etborderdisable);
                            }
                        }
                    });

                    Button btnOk = (Button) dialog.findViewById(R.id.btnok);
                    Button btnCancel = (Button) dialog.findViewById(R.id.btncancel);

                    timeTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timePickerData();
                        }
                    });

                    dateTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            datePickerData();
                        }
                    });


                    /*                 OK button                      */

                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // A value of -1 means neither radio button is checked, so a choice is
                            // required before anything is saved.
                            if (radioGroup.getCheckedRadioButtonId() == -1) {
                                Toast.makeText(context, "Specify if your meeting was \uD83D\uDC4D or \uD83D\uDC4E", Toast.LENGTH_LONG).show();
                            } else {

                                SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
                                // commit writes synchronously, so keycheck is already false before
                                // the rest of the handler runs.
                                prefs1.edit().putBoolean("keycheck", false).commit();
                                String AmountNotxt = etAmount.getText().toString().trim();
                                // An empty amount is sent as 0; otherwise the trimmed text is
                                // parsed as a whole number, so " 250 " becomes 250.
                                Long AmountNo = 0L;
                                if (!AmountNotxt.equals("")) {
                                    AmountNo = Long.parseLong(AmountNotxt);
                                }
                                String dateFinal = dateTxt.getText().toString();
                                String timeFinal = timeTxt.getText().toString();
                                // Joins the two fields with a space. The date text from
                                // mDateSetListener already ends in a space, and the pattern below
                                // expects day, month and year followed by the h:mm a time.
                                String Finaldatetime = dateFinal + " " + timeFinal;


                                // On a parse failure nothing is stored and the dialog stays
                                // open with a message.
                                long appStmp = 0;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy h:mm a", Locale.ENGLISH);
                                    sdf.setTimeZone(TimeZone.getDefault());
                                    // Milliseconds are divided down to whole seconds with
                                    // truncation, so 90,500 ms gives 90.
                                    appStmp = sdf.parse(Finaldatetime).getTime() / 1000;

                                } catch (Exception e) {
                                    Log.d("Complite task error", e.getMessage());
                                    Toast.makeText(context, "Date or time is not valid.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                String CommentText = txtComment.getText().toString();


                                // Keeps the box checked before the row is restyled the same way
                                // getView draws a completed row.
                                v.setChecked(true);

                                // Written back so a later getView for this position redraws the
                                // row as completed.
                                data.get(position).put("Status", true);
                                data.get(position).put("CompletedTime", Long.toString(appStmp));

                                holderView.view.setVisibility(View.VISIBLE);
                                holderView.aSwitch.setClickable(false);
                                holderView.aSwitch.setButtonTintList(colorStateList);
                                holderView.time.setTextColor(Color.parseColor("#6aa03b"));
                                holderView.companyName.setTextColor(Color.parseColor("#979899"));
                                finalConvertView.setBackgroundColor(Color.parseColor("#f4f5f7"));

                                // Only an AppointmentListActivity host receives the report; the
                                // row is marked completed either way.
                                if (context instanceof AppointmentListActivity) {
                                    ((AppointmentListActivity) context).SendTaskStatus(Integer.parseInt(DailyTaskId), appStmp, CommentText, isProductive, AmountNo, Integer.parseInt(DatabaseId));
                                }

                                dialog.dismiss();
                            }
                        }
                    });

                    /* --- Cancel Button ---*/

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unchecking fires the check listener again, and its else branch
                            // repeats this same reset.
                            v.setChecked(false);
                            data.get(position).put("Status", false);
                            holderView.view.setVisibility(View.INVISIBLE);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    // Status false hides the marker and is what getView uses when the row is
                    // redrawn.
                    v.setChecked(false);
                    data.get(position).put("Status", false);
                    holderView.view.setVisibility(View.INVISIBLE);
                }

            }

        });

        return convertView;

    }

    public void datePickerData() {

        // Starts the picker at today and keeps c in the field for mDateSetListener.
        c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        System.out.println("the selected " + mDay);
        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(context, new mDateSetListener(), mYear, mMonth, mDay);
        dpd.show();
    }

    /**
     * Writes the picked date as day, short English month name and year, followed by
     * a trailing space. monthOfYear is zero-based, which is why it is fed to Calendar and not
     * printed.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Setting c first makes getDisplayName return the picked month's short English name,
            // such as "Mar" for monthOfYear 2.
            c.set(year, monthOfYear, dayOfMonth);
            dateTxt.setText(new StringBuilder().append(dayOfMonth).append(" ")
                    .append(c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH)).append(" ").append(year).append(" "));
            System.out.println(dateTxt.getText().toString());

        }
    }

    public void timePickerData() {

        // This local calendar only supplies the starting hour and minute, and it shadows the field
        // c that the date picker uses.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);


        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        String amPm;
                        // Converts 24-hour to 12-hour text as the OK handler parses it: 0:05 becomes "12:05 AM",
                        // 12:30 becomes "12:30 PM" and 15:07 becomes "3:07 PM".
                        if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            amPm = "PM";
                        } else if (hourOfDay == 0) {
                            hourOfDay += 12;
                            amPm = "AM";
                        } else if (hourOfDay == 12) {
                            amPm = "PM";

                        } else {
                            amPm = "AM";
                        }

                        String min;
                        // Pads single-digit minutes so 7 becomes "07", matching the mm field of
                        // the OK handler's pattern.
                        if (minute < 10)
                            min = "0" + minute;
                        else {
                            min = String.valueOf(minute);
                        }

                        String aTime = hourOfDay + ":" + min + " " + amPm;
                        timeTxt.setText(aTime);
                    }
                }, hour, minute, false);


        // Show the TimePickerDialog.
        timePickerDialog.show();

    }

    /**
     * Caches a row's child views, stored as the row view's tag.
     */
    static class HolderView {
        TextView companyName;
        TextView time;
        CheckBox aSwitch;
        View view;
    }
}
