// Small working replacement for the city picker library's SelectCityActivity (the library is not
// served): lists the cities of the app's area database (through AreaSelector) in a plain ListView
// and returns the tapped one with RESULT_OK in the extra "select_city" as a CityModel. Back returns
// RESULT_CANCELED.
package com.location.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.location.city.bean.CityModel;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.area.City;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends Activity {

    public static final String EXTRA_SELECT_CITY = "select_city";

    private List<City> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择城市");
        cities = new AreaSelector(this).getAllCities();
        if (cities == null) {
            cities = new ArrayList<City>();
        }
        List<String> names = new ArrayList<String>();
        for (City city : cities) {
            names.add(city.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = cities.get(position);
                Intent data = new Intent();
                data.putExtra(EXTRA_SELECT_CITY, new CityModel(city.getCode(), city.getName()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
