package it.belleno.agencymaster.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A search: its date (yyyyMMddHHmmss, also its key in the database) and its filters. It is passed
 * to the result screens as a Parcelable; the filters, with the zones of the zone filter, go in the
 * parcel whole.
 */
public class SearchSaved implements Parcelable {

    private String date = "";
    private ArrayList<FilterSearch> filters = new ArrayList<FilterSearch>();

    public SearchSaved() {
    }

    @SuppressWarnings("unchecked")
    protected SearchSaved(Parcel in) {
        date = in.readString();
        filters = (ArrayList<FilterSearch>) in.readSerializable();
    }

    public static final Creator<SearchSaved> CREATOR = new Creator<SearchSaved>() {
        @Override
        public SearchSaved createFromParcel(Parcel in) {
            return new SearchSaved(in);
        }

        @Override
        public SearchSaved[] newArray(int size) {
            return new SearchSaved[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeSerializable(filters);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<FilterSearch> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<FilterSearch> filters) {
        this.filters = filters;
    }

    /**
     * The zones are stored per search; RestService reads them from the zone filter, so they go
     * there.
     */
    public void setZones(ArrayList<Zone> zones) {
        for (FilterSearch filter : filters) {
            if (filter.getKey().toLowerCase().equals("zone")) {
                filter.getZones().clear();
                filter.getZones().addAll(zones);
                break;
            }
        }
    }

    /**
     * The value of the first filter with the key, ignoring case; "" when there is none.
     */
    public String getValueByKey(String key) {
        for (FilterSearch filter : filters) {
            if (filter.getKey().toLowerCase().equals(key.toLowerCase())) {
                return filter.getValue();
            }
        }
        return "";
    }

    /**
     * One line summing up the search: "title: shown value" of each filter that shows a value.
     */
    public String getTitle() {
        String title = "";
        for (FilterSearch filter : filters) {
            if (filter.getValueDisplay().trim().length() > 0) {
                title += (title.length() > 0 ? ", " : "") + filter.getTitle() + ": " + filter.getValueDisplay().trim();
            }
        }
        return title;
    }
}
