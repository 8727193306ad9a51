/*
 * Shows six fixed city names as a scrolling list and as autocomplete suggestions for a search box,
 * with bus-operator title, header and hint text. onCreate sets the layout, then initUI looks up
 * the views, fills cityList and attaches both adapters, and only after that setListeners hooks up
 * the two buttons. Both adapters are built from the same cityList, so the list must be filled
 * before setAdapter and setSearchAdapter run.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.adapter.BoardingPointListAdapter;
import com.lanritro.ui.AbstractFragmentActivity;

import java.util.ArrayList;

public class SelectBusOperatorActivity extends AbstractFragmentActivity{

    private TextView tvSelectPoint;
    private ListView lvPoints;
    private AutoCompleteTextView autoCompleteTextViewSearch;
    private Button btnDone, btnCancel;
    private Activity activity;
    /**
     * Created in the constructor so it already exists when initUI adds the city names.
     */
    private ArrayList<String> cityList;
    private boolean isBoarding=true;
    private BoardingPointListAdapter boardingPointListAdapter;

    public SelectBusOperatorActivity(){
        cityList=new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_boarding_point);
        // Must be set before initUI, which reads string resources through this field.
        activity=this;
        initUI();
        setListeners();
    }


    @Override
    public void initUI(){
        super.initUI();
        tvSelectPoint=(TextView)findViewById(R.id.tv_select_boarding_point);
        lvPoints=(ListView)findViewById(R.id.lv_select_point);
        autoCompleteTextViewSearch=(AutoCompleteTextView)findViewById(R.id.et_boarding_point);
        btnDone=(Button)findViewById(R.id.btn_done);
        btnCancel=(Button)findViewById(R.id.btn_cancel);
        tvSelectPoint.setText(activity.getResources().getString(R.string.txt_select_bus_operators));
        autoCompleteTextViewSearch.setHint(activity.getResources().getString(R.string.hint_enter_bus_operators));
        // txtHeader is inherited from AbstractFragmentActivity and is used only after
        // super.initUI() has run.
        txtHeader.setText(activity.getResources().getString(R.string.txt_select_bus_operators));

        // Explicit indices 0 to 5 work only because the list is empty at this point; each one
        // appends at the end.
        cityList.add(0,"Pune");
        cityList.add(1,"Mumbai");
        cityList.add(2,"Banglore");
        cityList.add(3,"Delhi");
        cityList.add(4,"Hyderabad");
        cityList.add(5,"Kolkata");

        setAdapter();
        setSearchAdapter();

    }

    private void setListeners() {
        btnDone.setOnClickListener(new ButtonDoneOnClickListener());
        btnCancel.setOnClickListener(new ButtonCancelOnClickListener());
    }

    private class ButtonDoneOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }

    private class ButtonCancelOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }

    private void setAdapter(){
        boardingPointListAdapter=new BoardingPointListAdapter(activity,cityList);
        // The list view gets an adapter only when there is at least one city.
        if (cityList!=null && cityList.size()>0){
            lvPoints.setAdapter(boardingPointListAdapter);
        }
    }

    private void setSearchAdapter(){
        ArrayAdapter<String> citySearchAdapter=new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1,cityList);
        // A threshold of 1 shows suggestions after one typed character, so typing "d" offers
        // "Delhi".
        autoCompleteTextViewSearch.setThreshold(1);
        autoCompleteTextViewSearch.setAdapter(citySearchAdapter);
    }


}
