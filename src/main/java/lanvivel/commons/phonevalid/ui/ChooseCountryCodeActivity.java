/*
 * Lists countries so the user can pick one for a phone number, and returns the pick as the
 * activity result. onCreate loads the full list once from CountryCodeUtils into countries and
 * copies it into filteredCountries, which is the list the adapter renders. The search view
 * rebuilds filteredCountries through filterCountries, while countries stays whole. A tap on a row
 * logs an analytics event, puts that row's codes into the result intent with result code 111 and
 * finishes.
 */
package lanvivel.commons.phonevalid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;

import java.util.ArrayList;
import java.util.Locale;

import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.CountryCode;
import unnamed.CountryCodeUtils;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import unnamed.UiAction;
import unnamed.ButtonName;
import android.support.v4.content.ContextCompat;

/**
 * This Activity shows list of country names to choose country code for selecting phone number
 */
public class ChooseCountryCodeActivity extends CloveBaseActivity {

    /**
     * Full list, loaded once in onCreate; filterCountries reads it as the source for every query
     * and never changes it.
     */
    private ArrayList<CountryCode> countries;
    /**
     * The list the adapter renders. ArrayAdapter keeps a reference to this same list, so filtering
     * must clear and refill it in place and then call notifyDataSetChanged, rather than assign a
     * new list.
     */
    private ArrayList<CountryCode> filteredCountries = new ArrayList<>();
    private ArrayAdapter countryAdapter;

    @Override
    public String getScreenName() {
        return ScreenName.country_selection_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_country_code);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.choose_country));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_arrow_white));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView countryListView = (ListView) findViewById(R.id.list_view);


        countries = CountryCodeUtils.buildCountryList(ChooseCountryCodeActivity.this);
        filteredCountries.addAll(countries);
        final int greyColor = Color.parseColor("#B0B0B0");
        // Rows use the platform two-line layout. getView lets the base class inflate or reuse the
        // row, then overwrites both texts and the flag for the item at position.
        countryAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_2, android.R.id.text1, filteredCountries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                text2.setTextColor(greyColor);
                // The first line is the display name of a Locale whose region is the getIsdCode
                // value, followed by that value in parentheses. The second line, in grey, is "+"
                // followed by getIsoCode. Both lines start with runs of spaces.
                text1.setText("        " + (new Locale("", filteredCountries.get(position).getIsdCode()).getDisplayCountry())
                        + "(" + filteredCountries.get(position).getIsdCode() + ")");
                text2.setText("             +" + filteredCountries.get(position).getIsoCode());
                // The flag is looked up by the lowercased getIsdCode value and drawn left of the
                // first line.
                text1.setCompoundDrawablesWithIntrinsicBounds(CountryCodeUtils.getFlagDrawable(ChooseCountryCodeActivity.this, filteredCountries.get(position).getIsdCode().toLowerCase()), null, null, null);
                return view;
            }
        };
        countryListView.setAdapter(countryAdapter);

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Logs the tap with the selected row's getIsoCode and getIsdCode joined by a
                // comma, before the screen closes.
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName
                        (ScreenName.country_selection_screen.toString()).setUiElementName(ButtonName.country_name.toString()).setDescription(UiAction
                        .select_country_back_to_verification.toString()).addParam(EventBuilder.ParamKey.kh_country_selected.toString(), filteredCountries.get
                        (position).getIsoCode() + "," + filteredCountries.get(position).getIsdCode()));

                // The caller receives getUnCode under selected_country_iso_code and getIsoCode
                // under selected_country_code, with result code 111. The toolbar back arrow
                // finishes without setting any result.
                Intent intent = new Intent();
                intent.putExtra("selected_country_iso_code", filteredCountries.get(position).getUnCode());
                intent.putExtra("selected_country_code", filteredCountries.get(position).getIsoCode());
                setResult(111, intent);
                finish();
            }
        });
        SearchView searchView = (SearchView) findViewById(R.id.search_countries);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refilters from the full list, not from the previous result, so
                // deleting characters widens the list again. Returning false leaves the default
                // handling to the SearchView.
                if (countryAdapter != null) {
                    filterCountries(newText.toLowerCase(Locale.getDefault()));
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Passing null takes the empty-query branch of filterCountries and restores every
                // country.
                filterCountries(null);
                return false;
            }
        });

    }

    /**
     * Rebuilds filteredCountries from countries for a case-insensitive substring query. A row
     * matches if the query appears in its localized display country name, in getUnCode or in
     * getIsoCode. For example, "ind" keeps any row whose display name contains "ind". Null or
     * empty text restores the full list in its original order.
     */
    public void filterCountries(String text) {
        if (text != null && text.length() > 0) {
            text = text.toLowerCase(Locale.getDefault());
            filteredCountries.clear();
            for (CountryCode countryObj : countries) {

                if (new Locale("", countryObj.getIsdCode()).getDisplayCountry().toLowerCase(Locale.getDefault()).contains(text) || countryObj.getUnCode()
                        .toLowerCase().contains(text) || countryObj.getIsoCode().toLowerCase().contains(text)) {
                    filteredCountries.add(countryObj);
                }
            }
        } else {
            filteredCountries.clear();
            filteredCountries.addAll(countries);
        }
        // Runs on both branches so the ListView always redraws from the refilled list.
        countryAdapter.notifyDataSetChanged();
    }

}
