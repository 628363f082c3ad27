/*
 * Models one property listing: identity, location, price, display flags, a map of named attributes
 * and a list of features, with the constructor supplying empty strings, zeros, an empty map and
 * list, and true display flags. It serves as a map marker through getPosition, which builds a
 * LatLng from latitude and longitude on demand. setFeatures sends entries flagged as share URL,
 * urlFB or email templates into their own fields and keeps only the rest in the features list. The
 * virtual tour URL falls back to the urlvirtualtour entry of infos. Instances are Serializable,
 * and the marker coordinate is rebuilt after deserialization.
 */
package it.belleno.agencymaster.classes;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class House implements ClusterItem, Serializable {

    private Boolean isComplete = true;


    /**
     * Display flags, all true after construction; being Boolean, a setter can still store null
     * here.
     */
    private Boolean isShowMap;
    private Boolean isShowAddress;
    private Boolean isShowNumberHouse;
    private String shareUrl;

    /**
     * Filled lazily by getURLVirtualTour from infos when empty; isThereAVirtualTour reads only
     * this field.
     */
    private String URLVirtualTour;
    private boolean TrattativaRiservata;
    private boolean TrattativaRiservataAffitto;
    private String urlFB;
    private String templateEmailHtml;
    private String templateEmailPlain;

    public Boolean getComplete() {
        return isComplete;
    }

    public void setComplete(Boolean complete) {
        isComplete = complete;
    }


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCodeAgency() {
        return codeAgency;
    }

    public void setCodeAgency(String codeAgency) {
        this.codeAgency = codeAgency;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect this house.
     */
    public Map<String, Info> getInfos() {
        return infos;
    }

    public void setInfos(Map<String, Info> infos) {
        this.infos = infos;
    }

    public Boolean getIsPreferred() {
        return isPreferred;
    }

    public void setIsPreferred(Boolean preferred) {
        isPreferred = preferred;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getMq() {
        return mq;
    }

    public void setMq(int mq) {
        this.mq = mq;
    }

    /**
     * Holds only what setFeatures kept, without the share URL, urlFB and template entries.
     */
    public ArrayList<Feature> getFeatures() {
        return features;
    }


    /**
     * Always replaces the list with a new one, so the caller's list is not kept. A null or empty
     * input leaves features empty but does not clear shareUrl, urlFB or the templates. The checks
     * run in order, so a feature matching several flags goes to the first matching field, and
     * among duplicates the last value wins. Example: three features, one flagged as share URL,
     * give shareUrl its value and a features list of two.
     */
    public void setFeatures(ArrayList<Feature> features) {
        this.features = new ArrayList<>();

        if(features != null && features.size() > 0) {
            for (Feature feature : features) {
                if(feature.isShareUrl())
                {
                    this.shareUrl = feature.getValue();
                }
                else if(feature.isUrlFB())
                {
                    this.urlFB = feature.getValue();
                }
                else if(feature.isTemplateEmailHtml())
                {
                    this.templateEmailHtml = feature.getValue();
                }
                else if(feature.isTemplateEmailPLain())
                {
                    this.templateEmailPlain = feature.getValue();
                }
                else {
                    this.features.add(feature);
                }
            }
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * True only for a non-null, non-empty string; the constructor default of an empty string gives
     * false.
     */
    public boolean hasShareUrl() {
        return shareUrl != null && shareUrl.length() > 0;
    }

    public Boolean getIsShowMap() {
        return isShowMap;
    }

    public void setIsShowMap(Boolean showMap) {
        isShowMap = showMap;
    }

    public Boolean getIsShowAddress() {
        return isShowAddress;
    }

    public void setIsShowAddress(Boolean showAddress) {
        isShowAddress = showAddress;
    }

    public Boolean getIsShowNumberHouse() {
        return isShowNumberHouse;
    }

    public void setIsShowNumberHouse(Boolean showNumberHouse) {
        isShowNumberHouse = showNumberHouse;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    private String code;
    private String title;
    private String city;
    private String codeAgency;
    private String photo;
    private double latitude;
    private double longitude;
    private String[] images;

    //attributes
    private Map<String, Info> infos;

    private Boolean isPreferred;
    private float price;
    private int mq;
    private String date;


    private ArrayList<Feature> features;

    // Marker Map: a cache that getPosition rebuilds; LatLng is not serializable.
    private transient LatLng coordinate;

    public House() {
        super();
        code = "";
        title = "";
        city = "";
        codeAgency = "";
        photo = "";
        latitude = 0;
        longitude = 0;
        infos = new HashMap<String, Info>();
        isPreferred = false;
        price = 0;
        mq = 0;
        isShowMap = true;
        isShowAddress = true;
        isShowNumberHouse = true;
        date = "";
        coordinate = null;
        features = new ArrayList<Feature>();
        shareUrl = "";
        urlFB = "";
        templateEmailHtml = "";
        templateEmailPlain = "";
        isComplete = true;
        URLVirtualTour = "";
    }

    /**
     * Built once from the coordinates present at the first call; later setLatitude or setLongitude
     * calls do not change the returned value, while a deserialized copy rebuilds it from its own
     * fields.
     */
    @Override
    public LatLng getPosition() {
        if (this.coordinate == null) {
            this.coordinate = new LatLng(this.latitude, this.longitude);
        }
        return coordinate;
    }

    /**
     * When the field is null or empty, reads the urlvirtualtour entry of infos and caches its
     * value; without that entry it returns an empty string and leaves the field unchanged. The map
     * lookup is case-sensitive on the key.
     */
    public String getURLVirtualTour() {
        if(URLVirtualTour == null || URLVirtualTour.length() == 0) {
            Info info = infos.get("urlvirtualtour");
            if(info == null) {
                return "";
            }
            URLVirtualTour = info.getValue();
            }
        return URLVirtualTour;
    }

    public void setURLVirtualTour(String URLVirtualTour) {
        this.URLVirtualTour = URLVirtualTour;
    }

    /**
     * Checks only the field, so a URL that exists only in infos counts only once getURLVirtualTour
     * or the setter has filled it.
     */
    public boolean isThereAVirtualTour() {
        return URLVirtualTour != null && URLVirtualTour.length() > 0;
    }


    public void setTrattativaRiservata(boolean trattativaRiservata) {
        TrattativaRiservata = trattativaRiservata;
    }

    public void setTrattativaRiservataAffitto(boolean trattativaRiservataAffitto) {
        TrattativaRiservataAffitto = trattativaRiservataAffitto;
    }

    public boolean isTrattativaRiservata() {return TrattativaRiservata;}

    public boolean isTrattativaRiservataAffitto() {return TrattativaRiservataAffitto;}

    public String getUrlFB() { return urlFB; }

    public String getTemplateEmailHtml() { return templateEmailHtml; }

    public String getTemplateEmailPlain() { return templateEmailPlain; }

}
