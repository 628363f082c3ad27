/*
 * Fetches listings, lookup lists and app settings from a remote JSON web service over HTTP GET and
 * turns them into the app's model objects. Each public method checks connectivity, builds a URL
 * from an AgencyApp base address plus request fields, opens a connection set up by setHeader,
 * reads the whole body on status 200 and maps the JSON array or object into a response object.
 * Some methods also write to the local database. Lookup lists and agencies replace stored rows,
 * preferred houses are refreshed, and sync outcomes go to LogSync through saveLog. getPins returns
 * bare pins that getHouseList later fills in, and getHouseDetail completes one house in place.
 */
package it.belleno.agencymaster.services;

import android.content.Context;

import com.google.gson.Gson;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.City;
import it.belleno.agencymaster.classes.Construction;
import it.belleno.agencymaster.classes.Feature;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.GetRequest;
import it.belleno.agencymaster.classes.GetRequestAgency;
import it.belleno.agencymaster.classes.GetRequestCity;
import it.belleno.agencymaster.classes.GetRequestColors;
import it.belleno.agencymaster.classes.GetRequestConstruction;
import it.belleno.agencymaster.classes.GetRequestConstructionHouse;
import it.belleno.agencymaster.classes.GetRequestFeature;
import it.belleno.agencymaster.classes.GetRequestHeaderIMG;
import it.belleno.agencymaster.classes.GetRequestHouse;
import it.belleno.agencymaster.classes.GetRequestHouseDetail;
import it.belleno.agencymaster.classes.GetRequestHouseList;
import it.belleno.agencymaster.classes.GetRequestImages;
import it.belleno.agencymaster.classes.GetRequestPins;
import it.belleno.agencymaster.classes.GetRequestProvince;
import it.belleno.agencymaster.classes.GetRequestSearch;
import it.belleno.agencymaster.classes.GetRequestSettings;
import it.belleno.agencymaster.classes.GetRequestTypologic;
import it.belleno.agencymaster.classes.GetRequestZone;
import it.belleno.agencymaster.classes.GetResponseAgency;
import it.belleno.agencymaster.classes.GetResponseCity;
import it.belleno.agencymaster.classes.GetResponseColors;
import it.belleno.agencymaster.classes.GetResponseConstruction;
import it.belleno.agencymaster.classes.GetResponseConstructionHouse;
import it.belleno.agencymaster.classes.GetResponseFeature;
import it.belleno.agencymaster.classes.GetResponseHeaderIMG;
import it.belleno.agencymaster.classes.GetResponseHouse;
import it.belleno.agencymaster.classes.GetResponseHouseDetail;
import it.belleno.agencymaster.classes.GetResponseHouseList;
import it.belleno.agencymaster.classes.GetResponseImages;
import it.belleno.agencymaster.classes.GetResponsePins;
import it.belleno.agencymaster.classes.GetResponseProvince;
import it.belleno.agencymaster.classes.GetResponseSearch;
import it.belleno.agencymaster.classes.GetResponseSettings;
import it.belleno.agencymaster.classes.GetResponseTypologic;
import it.belleno.agencymaster.classes.GetResponseZone;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.classes.LogSync;
import it.belleno.agencymaster.classes.Photo;
import it.belleno.agencymaster.classes.Province;
import it.belleno.agencymaster.classes.Typologic;
import it.belleno.agencymaster.classes.Zone;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.commons.NetWorking;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;
import it.belleno.agencymaster.database.adapter.AgencyValueAdapter;
import it.belleno.agencymaster.database.adapter.HouseAdapter;
import it.belleno.agencymaster.database.adapter.LogSyncAdapter;
import it.belleno.agencymaster.database.adapter.TypologicAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve any number of calls. Each public method blocks on
 * network I/O and must therefore run off the Android main thread, where network access is
 * rejected. Most methods start from a non-null empty response and switch it to null when offline,
 * on a status other than 200, or on any exception, so callers treat null as failure. getAppColors,
 * getSettings, getHeaderIMG, getPins, getHouseList and getHouseDetail start from null and build a
 * response only after a 200.
 */
public class RestService
{
    /**
     * Fills the placeholder tokens in a URL template from the request. String.replace swaps every
     * occurrence and leaves the template unchanged when a token is absent. Values are joined as
     * text, so a null field becomes the word null. For example, a template holding |count_result|
     * and |page|, with countResult 20 and page 2, comes back with 20 and 2 in their places.
     */
    private String getUrl(String url, GetRequest getRequest)
    {
        url = url.replace("|count_result|", "" + getRequest.countResult);
        url = url.replace("|page|", "" + getRequest.page);

        url = url.replace("|language|", "" + getRequest.Language);
        url = url.replace("|order_list|", "" + getRequest.orderList);
        // Only settings requests carry the app and system versions, so those two tokens are filled
        // just for GetRequestSettings; in any other template they stay as written.
        if(getRequest instanceof GetRequestSettings) {
            GetRequestSettings requestSettings = (GetRequestSettings) getRequest;
            url = url.replace("|versionApp|", "" + requestSettings.version);
            url = url.replace("|systemVersion|", "" + requestSettings.systemVersion);
        }

        return url;
    }

    /*
        Recupero la Lista degli immobili secondo la richiesta di ricerca
    */

    public GetResponseSearch getSearchResult(GetRequestSearch getRequest, Context context)
    {
        // Starts as an empty, non-null response; the null assignments below are the only way a
        // caller learns that the search failed.
        GetResponseSearch response = new GetResponseSearch();
        try
        {
            // Connectivity is checked first, so no connection is opened on an offline device and
            // the method returns null without reaching the server.
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                // The order-list filter must be copied into the request before getUrl runs,
                // because getUrl reads orderList to fill the |order_list| token. Only the first
                // orderlist filter with a non-empty value counts. A value that is not a whole
                // number makes parseInt throw, and the catch below turns the call into a null
                // result. searchSaved and its filter list must be non-null.
                for(FilterSearch filterSearch : getRequest.searchSaved.getFilters()) {
                    if (filterSearch.getKey().toLowerCase().equals("orderlist") && filterSearch.getValue().length() > 0) {
                        getRequest.orderList = Integer.parseInt(filterSearch.getValue());
                        break;
                    }
                }

                String  url = getUrl(AgencyApp.getUrlSearch(), getRequest);
                // Appends one query parameter per filter, matching keys without regard to case;
                // each filter goes to the first branch whose test passes. The single-value keys
                // are skipped when their value is empty, while price, mq and agency are always
                // sent. Values go in as given, so they must already be text that is valid inside a
                // URL.
                for(FilterSearch filterSearch : getRequest.searchSaved.getFilters())
                {
                    if(filterSearch.getKey().toLowerCase().equals("category") && filterSearch.getValue().length() > 0)
                    {
                        url += "&IDCategoria=" + filterSearch.getValue();
                    }
                    else if(filterSearch.getKey().toLowerCase().equals("contract")  && filterSearch.getValue().length() > 0)
                    {
                        url += "&Contratto=" + filterSearch.getValue();
                    }
                    else if(filterSearch.getKey().toLowerCase().equals("type") && filterSearch.getValue().length() > 0)
                    {
                        url += "&IDTipologia=" + filterSearch.getValue();
                    }
                    else if(filterSearch.getKey().toLowerCase().equals("province") && filterSearch.getValue().length() > 0)
                    {
                        url += "&IDProvincia=" + filterSearch.getValue();
                    }
                    else if(filterSearch.getKey().toLowerCase().equals("city") && filterSearch.getValue().length() > 0)
                    {
                        url += "&IDComune=" + filterSearch.getValue();
                    }
                    else if(filterSearch.getKey().toLowerCase().equals("price"))
                    {
                        // The word all, in any case, means no bound, so it is sent as an empty
                        // parameter. The change is written back into the saved search's own
                        // filter, which keeps the empty value afterwards. For example, min All and
                        // max 200000 give &PrezzoMin=&PrezzoMax=200000.
                        if(filterSearch.getMinValue().toLowerCase().equals("all"))
                            filterSearch.setMinValue("");

                        if(filterSearch.getMaxValue().toLowerCase().equals("all"))
                            filterSearch.setMaxValue("");

                        url += "&PrezzoMin=" + filterSearch.getMinValue();
                        url += "&PrezzoMax=" + filterSearch.getMaxValue();
                    }
                    else if(filterSearch.getKey().toLowerCase().equals("mq"))
                    {
                        // Same rule as the price range: an all bound is cleared in the filter
                        // itself and sent as an empty parameter.
                        if(filterSearch.getMinValue().toLowerCase().equals("all"))
                            filterSearch.setMinValue("");

                        if(filterSearch.getMaxValue().toLowerCase().equals("all"))
                            filterSearch.setMaxValue("");

                        url += "&MQMin=" + filterSearch.getMinValue();
                        url += "&MQMax=" + filterSearch.getMaxValue();
                    }
                    else if(filterSearch.getKey().toLowerCase().equals("agency"))
                    {
                        url += "&IDAgenzia=" + filterSearch.getValue();
                    }
                    else if(filterSearch.getKey().toLowerCase().equals("zone") && filterSearch.getZones().size() > 0)
                    {
                        String quartieriId = "";
                        for(Zone zone : filterSearch.getZones())
                        {
                            quartieriId += zone.getIdZone() + ",";
                        }

                        if(quartieriId.length() > 0)
                        {
                            quartieriId = quartieriId.substring(0, quartieriId.length() - 1);
                        }

                        url += "&ListaIdQuartiere=" + quartieriId;
                    }
                }

                URL urlObj = new URL(url);

                // openConnection does not connect yet, so setHeader can still set properties here;
                // they cannot be changed once the request has been sent.
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                conn.setDoInput(true);

                // getResponseCode sends the request and waits for the status. Only 200 counts as
                // success; any other code, even another 2xx, yields null.
                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    // readLine drops line breaks, so a body spread over several lines is joined
                    // into one string. JSON treats those breaks as whitespace, so parsing is
                    // unaffected.
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    // The body must be a JSON array of objects. Any other shape, or a missing or
                    // mistyped required field in any element, throws, and the whole call returns
                    // null rather than a partial list.
                    JSONArray array = new JSONArray(sb.toString());
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);

                        House house = new House();
                        // Numeric ids are stored as text, so an IDImmobile of 12 becomes the code
                        // "12", the form used below to query the local house table.
                        house.setCode(obj.getInt("IDImmobile") + "");
                        house.setCodeAgency(obj.getInt("IDAgenzia") + "");
                        house.setLatitude(obj.getDouble("Latitudine"));
                        house.setLongitude(obj.getDouble("Longitudine"));
                        // The price is read as a double and narrowed to float, which keeps about
                        // seven significant digits.
                        house.setPrice((float)obj.getDouble("Prezzo"));
                        house.setMq(obj.getInt("MQSuperficie"));
                        house.setDate(obj.getString("DataModifica"));
                        house.setIsShowMap(obj.getBoolean("PubblicaMappa"));
                        house.setIsShowAddress(obj.getBoolean("PubblicaIndirizzo"));
                        house.setIsShowNumberHouse(obj.getBoolean("PubblicaCivico"));
                        house.setTitle(obj.getString("Titolo"));

                        // An empty Titolo is replaced by Tipologia, the word in, and Comune, so
                        // the values A and B give the title A in B.
                        if(house.getTitle().length() == 0)
                        {
                            house.setTitle(obj.getString("Tipologia") + " in " + obj.getString("Comune"));
                        }

                        house.setPhoto(obj.getString("Foto1"));

                        // Every key of the object is copied into the house's info map under its
                        // lower-case name, with the raw value as text; a JSON null becomes the
                        // word null. Priority is 1 when AgencyApp.getPriorityInfo reports the key
                        // as a priority key, else 2. orderList starts at 2 and becomes 1 once the
                        // descrizione key is reached. It is never reset, so keys visited after it
                        // in iteration order also get 1.
                        @SuppressWarnings("unchecked")
                        Iterator<String> iter = obj.keys();
                        int orderList = 2;
                        while (iter.hasNext())
                        {
                            String key = iter.next();
                            Boolean isPriority = AgencyApp.getPriorityInfo(key, context);
                            int priority = isPriority == true ? 1 : 2;

                            // Example: with keys visited as titolo, descrizione, prezzo, titolo
                            // gets order 2 while descrizione and prezzo both get 1.
                            if(key.toLowerCase().equals("descrizione"))
                            {
                                orderList = 1;
                            }
                            String value = obj.get(key) + "";
                            Info info = new Info(key.toLowerCase(), key.toLowerCase(), value, orderList, priority, isPriority);

                            house.getInfos().put(key.toLowerCase(), info);
                        }

                        // The address is built from the strada and indirizzo infos only when
                        // PubblicaIndirizzo is true, and civico is added only when PubblicaCivico
                        // is also true. When a needed key is absent, get returns null, the call
                        // throws, and the whole method returns null. When the address is hidden,
                        // an empty address info is still stored, so readers always find the key.
                        String address = "";
                        if(house.getIsShowAddress())
                        {
                            address = house.getInfos().get("strada").getValue() + " " + house.getInfos().get("indirizzo").getValue();
                            if(house.getIsShowNumberHouse())
                            {
                                address = address + " " + house.getInfos().get("civico").getValue();
                            }
                        }
                        // Stored with order 2 and priority 2, and not flagged as priority, like an
                        // ordinary field.
                        Info info = new Info("address", "address", address, 2, 2, false);
                        house.getInfos().put("address", info);


                        // The preferred flag comes from the local house table, not from the
                        // server.
                        house.setIsPreferred(HouseAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).isPreferred(house.getCode()));
                        // isNull is true both for a missing key and for a JSON null, so these
                        // optional fields keep the house's own defaults when the server leaves
                        // them out.
                        if(!obj.isNull("URLVirtualTour"))
                        {
                            house.setURLVirtualTour(obj.getString("URLVirtualTour"));
                        }

                        if(!obj.isNull("TrattativaRiservata"))
                            house.setTrattativaRiservata(obj.getBoolean("TrattativaRiservata"));

                        if(!obj.isNull("TrattativaRiservataAffitto"))
                            house.setTrattativaRiservataAffitto(obj.getBoolean("TrattativaRiservataAffitto"));

                        // For a house marked as preferred, the stored copy is replaced by the one
                        // just built. The old row for this code is removed first and the new house
                        // is then written, so the local table follows the latest server data.
                        if(house.getIsPreferred())
                        {
                            HouseAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).delete(house.getCode());
                            HouseAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).create(house);
                        }

                        // Houses are added in the order the server sent them; no sorting happens
                        // here.
                        response.houses.add(house);
                        // Every element carries Totale and it is overwritten on each pass, so the
                        // response keeps the last element's value. An empty array leaves the
                        // response's own default.
                        response.totalHouses = obj.getInt("Totale");
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }

        } catch (Exception e)
        {
            // Any exception, including a parse or network failure partway through, discards the
            // houses already built and returns null.
            response = null;
        }

        return response;
    }

    /*
        Recupero la tipologie
    */

    public GetResponseTypologic getTypologic(GetRequestTypologic getRequest, Context context)
    {
        GetResponseTypologic response = new GetResponseTypologic();
        // method and key are declared outside the try so the catch blocks can log the failing
        // method name. method stays empty when Key matches none of the three cases.
        String method = "";
        String key = "";
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                String url = "";

                // The Key selects the service address and the log name, compared in lower case. An
                // unknown Key leaves url empty, so new URL throws and the call logs a failure with
                // an empty method name and returns null. Only category and type add the request
                // language to the address.
                if(getRequest.Key.toLowerCase().equals("category"))
                {
                    url = AgencyApp.getUrlTypologicCategory() + getRequest.Language;
                    method = "getCategory";
                }
                else if(getRequest.Key.toLowerCase().equals("contract"))
                {
                    method = "getContract";
                    url = AgencyApp.getUrlTypologiContract();
                }
                else if(getRequest.Key.toLowerCase().equals("type"))
                {
                    method = "getType";
                    url = AgencyApp.getUrlTypologicType() + getRequest.Language;
                    // The type list can be narrowed by category and contract. contract must be
                    // non-null, since its length is read here and again below.
                    if(getRequest.idCategory > 0)
                    {
                        url += "&IDCategoria=" + getRequest.idCategory;
                    }
                    if(getRequest.contract.length() > 0)
                    {
                        url += "&Contratto=" + getRequest.contract;
                    }
                }

                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    // The reply must be a JSON array. An object or malformed text throws
                    // JSONException, which is logged as a failure.
                    JSONArray array = new JSONArray(sb.toString());
                    int count = array.length();
                    // With no category or contract filter, the reply is treated as the full list
                    // for this Key and replaces the stored one. The old rows are deleted only when
                    // the reply has at least one entry, so an empty reply keeps the previous
                    // cache.
                    if(count > 0 && (getRequest.idCategory == 0 && getRequest.contract.length() == 0))
                    {
                        TypologicAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).deleteByKey(getRequest.Key);
                    }
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        // Every item keeps the request's Key exactly as passed, the same value
                        // deleteByKey used, while the branch tests compare its lower-case form.
                        Typologic typologic = new Typologic();
                        typologic.setKey(getRequest.Key);
                        if(getRequest.Key.toLowerCase().equals("category"))
                        {
                            key = "typologic_category";
                            typologic.setCode(obj.getString("IDCategoria"));
                            typologic.setTitle(obj.getString("Categoria"));
                        }
                        else if(getRequest.Key.toLowerCase().equals("contract"))
                        {
                            key = "typologic_contract";
                            typologic.setCode(obj.getString("Contratto"));
                            // The contract title does not come from the server. The lower-case
                            // code is compared with the contract_value string resource; a match
                            // gets the contract_v title and every other code gets contract_a.
                            if(typologic.getCode().toLowerCase().equals(context.getResources().getString(R.string.contract_value)))
                                typologic.setTitle(context.getResources().getString(R.string.contract_v));
                            else
                                typologic.setTitle(context.getResources().getString(R.string.contract_a));
                        }
                        else if(getRequest.Key.toLowerCase().equals("type"))
                        {
                            key = "typologic_type";
                            typologic.setCode(obj.getString("IDTipologia"));
                            typologic.setTitle(obj.getString("Tipologia"));
                        }

                        // Filtered requests return their items in the response and leave the
                        // database alone. Unfiltered requests store each item and return an empty
                        // list, so callers read the full list from the database afterwards.
                        if(getRequest.idCategory > 0 || getRequest.contract.length() > 0)
                        {
                            response.typologics.add(typologic);
                        }
                        else
                        {
                            TypologicAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).create(typologic);
                        }
                    }
                    // key is set inside the loop, so an empty reply passes an empty key to
                    // saveTodaySP. The status 1 log is written for filtered and unfiltered
                    // requests alike.
                    AgencyApp.saveTodaySP(context, key);
                    saveLog(context, 1, method);
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        } catch (JSONException j)
        {
            // JSON errors and other failures are handled the same way: a status 2 log entry under
            // the method name, then a null result.
            saveLog(context, 2, method);
            response = null;
        }
        catch (Exception e)
        {
            saveLog(context, 2, method);
            response = null;
        }

        return response;
    }


    /*
       Recupero la lista delle agenzie
   */

    public GetResponseAgency getAgency(GetRequestAgency getRequest, Context context)
    {
        GetResponseAgency response = new GetResponseAgency();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                // The request object is not read; the agency list always comes from one fixed
                // address.
                String url = AgencyApp.getUrlAgency();
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    JSONArray array = new JSONArray(sb.toString());
                    // A non-empty reply replaces all stored agencies. The value rows are removed
                    // before the agency rows, and each agency is then written again. An empty
                    // reply keeps the stored data. Rows written before a later failure stay in
                    // place, since nothing here undoes them.
                    if(array.length() > 0)
                    {
                        AgencyValueAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context, null).delete();
                        AgencyAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).delete();
                    }
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        Agency agency = new Agency();
                        // The agency id is stored as text, the same value later passed to
                        // AgencyValueAdapter for this agency's values.
                        agency.setIdAgency(obj.getInt("IDAgenzia") + "");
                        agency.setName(obj.getString("Agenzia"));
                        // The agency address is Indirizzo and Comune joined by a space; both must
                        // be present or the call fails.
                        agency.setAddress(obj.getString("Indirizzo") + " " + obj.getString("Comune"));

                        Iterator<String> iter = obj.keys();
                        while (iter.hasNext())
                        {
                            String key = iter.next();

                            // Only eight keys are stored as agency values, each with a fixed
                            // display position from 1 for indirizzo to 8 for logo; every other key
                            // is skipped by continue. The test uses the key's lower-case form, but
                            // the Info keeps the key as the server sent it.
                            int orderList = 0;
                            if(key.toLowerCase().equals("indirizzo"))
                            {
                                orderList = 1;
                            }
                            else if(key.toLowerCase().equals("comune"))
                            {
                                orderList = 2;
                            }
                            else if(key.toLowerCase().equals("siglaprovincia"))
                            {
                                orderList = 3;
                            }
                            else if(key.toLowerCase().equals("telefono"))
                            {
                                orderList = 4;
                            }
                            else if(key.toLowerCase().equals("fax"))
                            {
                                orderList = 5;
                            }
                            else if(key.toLowerCase().equals("cellulare"))
                            {
                                orderList = 6;
                            }
                            else if(key.toLowerCase().equals("email"))
                            {
                                orderList = 7;
                            }
                            else if(key.toLowerCase().equals("logo"))
                            {
                                orderList = 8;
                            }
                            else
                            {
                                continue;
                            }

                            // Null values are not stored. Strings and booleans are stored as text,
                            // and anything else goes through getInt. A number such as 3.7 is
                            // therefore stored as 3, and a nested object or array throws and ends
                            // the call with null.
                            if(!obj.isNull(key))
                            {
                                Info info = new Info();
                                info.setKey(key);
                                info.setOrderList(orderList);
                                if(obj.get(key) instanceof String)
                                    info.setValue(obj.getString(key));
                                else if(obj.get(key) instanceof Boolean)
                                    info.setValue(obj.getBoolean(key) + "");
                                else
                                    info.setValue(obj.getInt(key) + "");

                                // Each value row is written through the adapter obtained with this
                                // agency's id. The agency row itself is written after all its
                                // values.
                                AgencyValueAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context, agency.getIdAgency()).create(info);
                            }
                        }
                        AgencyAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).create(agency);
                    }
                    // A non-null response with no content means success here, and the agencies are
                    // read back from the database. The day of this sync is recorded under
                    // typologic_agency and a status 1 log is written.
                    AgencyApp.saveTodaySP(context, "typologic_agency");
                    saveLog(context, 1, "getAgency");
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        } catch (JSONException j)
        {
            saveLog(context, 2, "getAgency");
            response = null;
        }
        catch (Exception e)
        {
            saveLog(context, 2, "getAgency");
            response = null;
        }

        return response;
    }

    /*
       Recupero le foto
   */

    public GetResponseImages getImages(GetRequestImages getRequest, Context context)
    {
        GetResponseImages response = new GetResponseImages();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                // The request supplies both the base address and the id appended to it.
                String url = getRequest.Url + getRequest.Id;
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    // The reply must be a JSON array, and each element needs IDFoto, URLFoto and
                    // TipoFoto.
                    JSONArray array = new JSONArray(sb.toString());
                    if(array.length() > 0)
                    {
                        for(int i = 0; i < array.length(); i++)
                        {
                            JSONObject obj = array.getJSONObject(i);
                            // Entries with an empty URLFoto are skipped, so a reply whose photos
                            // all lack a URL gives an empty list.
                            if (obj.getString("URLFoto").length() > 0)
                            {
                                Photo photo = new Photo();
                                photo.setCode(obj.getString("IDFoto"));
                                photo.setUrl(obj.getString("URLFoto"));
                                photo.setTypePhoto(obj.getString("TipoFoto"));
                                response.images.add(photo);
                            }
                        }
                    }
                    else
                    {
                        // An empty reply still yields one photo with code 1 and an empty URL, so a
                        // caller that shows the first image always has an entry.
                        Photo photo = new Photo();
                        photo.setCode("1");
                        photo.setUrl("");
                        response.images.add(photo);
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero gli immobili in costruzione
    */

    public GetResponseConstruction getConstruction(GetRequestConstruction getRequest, Context context)
    {
        GetResponseConstruction response = new GetResponseConstruction();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                // Building sites use the same placeholder template as houses through getUrl.
                String url = getUrl(AgencyApp.getUrlConstruction(), getRequest);
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "4";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    // Each element must hold IDCantiere, IDAgenzia, both coordinates,
                    // DataModifica, the three publication flags, Titolo and Foto1, or the call
                    // returns null.
                    JSONArray array = new JSONArray(sb.toString());
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        Construction construction = new Construction();
                        construction.setCode(obj.getInt("IDCantiere") + "");
                        construction.setCodeAgency(obj.getInt("IDAgenzia") + "");
                        construction.setLatitude(obj.getDouble("Latitudine"));
                        construction.setLongitude(obj.getDouble("Longitudine"));
                        construction.setDate(obj.getString("DataModifica"));
                        construction.setIsShowMap(obj.getBoolean("PubblicaMappa"));
                        construction.setIsShowAddress(obj.getBoolean("PubblicaIndirizzo"));
                        construction.setIsShowNumberHouse(obj.getBoolean("PubblicaCivico"));
                        construction.setTitle(obj.getString("Titolo"));

                        // With no title, the site is named from the title_construction string
                        // resource followed by a space and Comune.
                        if(construction.getTitle().length() == 0)
                        {
                            construction.setTitle(context.getResources().getString(R.string.title_construction) + " " + obj.getString("Comune"));
                        }

                        construction.setPhoto(obj.getString("Foto1"));

                        // Fields become infos as in getSearchResult, but priority comes from the
                        // three-argument getPriorityInfo with true rather than the form used for
                        // houses.
                        @SuppressWarnings("unchecked")
                        Iterator<String>  iter = obj.keys();
                        int orderList = 2;
                        while (iter.hasNext())
                        {
                            String key = iter.next();
                            Boolean isPriority = AgencyApp.getPriorityInfo(key, context, true);
                            int priority = isPriority ? 1 : 2;

                            if(key.toLowerCase().equals("descrizione"))
                            {
                                orderList = 1;
                            }
                            String value = obj.get(key) + "";
                            construction.getInfos().put(key.toLowerCase(), new Info(key.toLowerCase(), key.toLowerCase(), value, orderList, priority, isPriority) );
                        }

                        // The address rules match the house parsers: strada and indirizzo when the
                        // address is public, civico when the number is public too, and a missing
                        // key ends the call with null.
                        String address = "";
                        if(construction.getIsShowAddress())
                        {
                            address = construction.getInfos().get("strada").getValue() + " " + construction.getInfos().get("indirizzo").getValue();
                            if(construction.getIsShowNumberHouse())
                            {
                                address = address + " " + construction.getInfos().get("civico").getValue();
                            }
                        }
                        Info info = new Info("address", "address", address, 2, 2, false);
                        construction.getInfos().put("address", info);

                        if(!obj.isNull("URLVirtualTour"))
                        {
                            construction.setURLVirtualTour(obj.getString("URLVirtualTour"));
                        }

                        // Sites carry no price, area, preferred flag or negotiation flags, and
                        // nothing is stored locally.
                        response.constructions.add(construction);
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero gli immobili di un cantiere
    */

    public GetResponseConstructionHouse getConstructionHouse(GetRequestConstructionHouse getRequest, Context context)
    {
        GetResponseConstructionHouse response = new GetResponseConstructionHouse();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                String url = getUrl(AgencyApp.getUrlConstructionHouse(), getRequest);
                // The site id is placed after getUrl has filled the shared tokens. A null
                // IdConstruction makes replace throw, so the call returns null.
                url = url.replace("|idcantiere|", getRequest.IdConstruction);

                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }

                    // The same required fields as in getSearchResult are read for each house, but
                    // Totale is not.
                    JSONArray array = new JSONArray(sb.toString());
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        House house = new House();
                        house.setCode(obj.getInt("IDImmobile") + "");
                        house.setCodeAgency(obj.getInt("IDAgenzia") + "");
                        house.setLatitude(obj.getDouble("Latitudine"));
                        house.setLongitude(obj.getDouble("Longitudine"));
                        house.setPrice((float)obj.getDouble("Prezzo"));
                        house.setMq(obj.getInt("MQSuperficie"));
                        house.setDate(obj.getString("DataModifica"));
                        house.setIsShowMap(obj.getBoolean("PubblicaMappa"));
                        house.setIsShowAddress(obj.getBoolean("PubblicaIndirizzo"));
                        house.setIsShowNumberHouse(obj.getBoolean("PubblicaCivico"));
                        house.setTitle(obj.getString("Titolo"));

                        if(house.getTitle().length() == 0)
                        {
                            house.setTitle(obj.getString("Tipologia") + " in " + obj.getString("Comune"));
                        }

                        house.setPhoto(obj.getString("Foto1"));
                        @SuppressWarnings("unchecked")
                        Iterator<String>  iter = obj.keys();
                        int orderList = 2;
                        while (iter.hasNext())
                        {
                            String key = iter.next();
                            Boolean isPriority = AgencyApp.getPriorityInfo(key, context);
                            int priority = isPriority ? 1 : 2;

                            if(key.toLowerCase().equals("descrizione"))
                            {
                                orderList = 1;
                            }

                            String value = obj.get(key) + "";
                            house.getInfos().put(key.toLowerCase(), new Info(key.toLowerCase(), key.toLowerCase(), value, orderList, priority, isPriority) );
                        }

                        String address = "";
                        if(house.getIsShowAddress())
                        {
                            address = house.getInfos().get("strada").getValue() + " " + house.getInfos().get("indirizzo").getValue();
                            if(house.getIsShowNumberHouse())
                            {
                                address = address + " " + house.getInfos().get("civico").getValue();
                            }
                        }
                        house.getInfos().put("address", new Info("address", "address", address, 2, 2, false));
                        if(!obj.isNull("URLVirtualTour"))
                        {
                            house.setURLVirtualTour(obj.getString("URLVirtualTour"));
                        }

                        if(!obj.isNull("TrattativaRiservata"))
                            house.setTrattativaRiservata(obj.getBoolean("TrattativaRiservata"));

                        if(!obj.isNull("TrattativaRiservataAffitto"))
                            house.setTrattativaRiservataAffitto(obj.getBoolean("TrattativaRiservataAffitto"));

                        // The preferred flag is read, but unlike getSearchResult and getHighLight
                        // this method does not refresh stored copies of preferred houses, and it
                        // sets no total count.
                        house.setIsPreferred(HouseAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).isPreferred(house.getCode()));

                        response.houses.add(house);
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero la lista dei Comuni
    */

    public GetResponseCity getCities(GetRequestCity getRequest, Context context)
    {
        GetResponseCity response = new GetResponseCity();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                // The three filters are put into the template as text, so a null contract is sent
                // as the word null and a zero id as 0.
                String url = AgencyApp.getUrlCity().replace("|category|", getRequest.idCategory + "");
                url = url.replace("|contract|", getRequest.contract + "");
                url = url.replace("|province|", getRequest.idProvince + "");
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    JSONArray array = new JSONArray(sb.toString());
                    // An empty reply is still a success and returns a response with no cities.
                    if(array.length() > 0)
                    {
                        for(int i = 0; i < array.length(); i++)
                        {
                            JSONObject obj = array.getJSONObject(i);

                            City city = new City();
                            city.setIdCity(obj.getInt("IDComune"));
                            city.setTitle(obj.getString("Comune"));
                            // A city is flagged as having zones when NrQuartieri is above zero; a
                            // count of 0 gives false.
                            city.setZone(obj.getInt("NrQuartieri") > 0);
                            response.cities.add(city);
                        }
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero le Zone secondo il comune di provenienza
    */

    public GetResponseZone getZones(GetRequestZone getRequest, Context context)
    {
        GetResponseZone response = new GetResponseZone();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                // The city id is appended straight to the base address, so that address must end
                // where the id belongs.
                String url = AgencyApp.getUrlZone() + getRequest.idCity;

                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    // Each element needs an integer IDQuartiere and a Quartiere title. An empty
                    // reply gives a non-null response with no zones.
                    JSONArray array = new JSONArray(sb.toString());
                    if(array.length() > 0)
                    {
                        for(int i = 0; i < array.length(); i++)
                        {
                            JSONObject obj = array.getJSONObject(i);

                            Zone zone = new Zone();
                            zone.setIdZone(obj.getInt("IDQuartiere"));
                            zone.setTitle(obj.getString("Quartiere"));
                            response.zones.add(zone);
                        }
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero le Provincie secondo la tipologia, contratto e categoria
    */

    public GetResponseProvince getProvinces(GetRequestProvince getRequest, Context context)
    {
        GetResponseProvince response = new GetResponseProvince();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                String url = AgencyApp.getUrlProvince().replace("|category|", getRequest.idCategory + "");
                url = url.replace("|contract|", getRequest.contract + "");
                // The type filter is added only for a positive id, so 0 means all types.
                if(getRequest.idType > 0)
                {
                    url += "&IDTipologia=" + getRequest.idType;
                }

                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    // Each element needs an integer IDProvincia and a Provincia title. An empty
                    // reply gives an empty list.
                    JSONArray array = new JSONArray(sb.toString());
                    if(array.length() > 0)
                    {
                        for(int i = 0; i < array.length(); i++)
                        {
                            JSONObject obj = array.getJSONObject(i);

                            Province province = new Province();
                            province.setIdProvince(obj.getInt("IDProvincia"));
                            province.setTitle(obj.getString("Provincia"));
                            response.provinces.add(province);
                        }
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero gli immobili in evidenza
    */

    public GetResponseHouse getHighLight(GetRequestHouse getRequest, Context context)
    {
        GetResponseHouse response = new GetResponseHouse();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                // Houses are parsed with the same rules as getSearchResult; getUrl fills only the
                // paging, language and order tokens of the highlight template.
                String url = getUrl(AgencyApp.getUrlHighlight(), getRequest);
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    JSONArray array = new JSONArray(sb.toString());
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);

                        House house = new House();
                        house.setCode(obj.getInt("IDImmobile") + "");
                        house.setCodeAgency(obj.getInt("IDAgenzia") + "");
                        house.setLatitude(obj.getDouble("Latitudine"));
                        house.setLongitude(obj.getDouble("Longitudine"));
                        house.setPrice((float)obj.getDouble("Prezzo"));
                        house.setMq(obj.getInt("MQSuperficie"));
                        house.setDate(obj.getString("DataModifica"));
                        house.setIsShowMap(obj.getBoolean("PubblicaMappa"));
                        house.setIsShowAddress(obj.getBoolean("PubblicaIndirizzo"));
                        house.setIsShowNumberHouse(obj.getBoolean("PubblicaCivico"));
                        house.setTitle(obj.getString("Titolo"));

                        if(house.getTitle().length() == 0)
                        {
                            house.setTitle(obj.getString("Tipologia") + " in " + obj.getString("Comune"));
                        }

                        // Unlike getSearchResult, the city is also set from Comune.
                        house.setCity(obj.getString("Comune"));

                        house.setPhoto(obj.getString("Foto1"));
                        @SuppressWarnings("unchecked")
                        Iterator<String>  iter = obj.keys();
                        int orderList = 2;
                        while (iter.hasNext())
                        {
                            String key = iter.next();
                            Boolean isPriority = AgencyApp.getPriorityInfo(key, context);
                            int priority = isPriority == true ? 1 : 2;

                            if(key.toLowerCase().equals("descrizione"))
                            {
                                orderList = 1;
                            }

                            String value = obj.get(key) + "";
                            house.getInfos().put(key.toLowerCase(), new Info(key.toLowerCase(), key.toLowerCase(), value, orderList, priority, isPriority) );
                        }

                        String address = "";
                        if(house.getIsShowAddress())
                        {
                            address = house.getInfos().get("strada").getValue() + " " + house.getInfos().get("indirizzo").getValue();
                            if(house.getIsShowNumberHouse())
                            {
                                address = address + " " + house.getInfos().get("civico").getValue();
                            }
                        }
                        house.getInfos().put("address", new Info("address", "address", address, 2, 2, false));

                        house.setIsPreferred(HouseAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).isPreferred(house.getCode()));

                        if(!obj.isNull("URLVirtualTour"))
                        {
                            house.setURLVirtualTour(obj.getString("URLVirtualTour"));
                        }

                        if(!obj.isNull("TrattativaRiservata"))
                            house.setTrattativaRiservata(obj.getBoolean("TrattativaRiservata"));

                        if(!obj.isNull("TrattativaRiservataAffitto"))
                            house.setTrattativaRiservataAffitto(obj.getBoolean("TrattativaRiservataAffitto"));

                        // Preferred houses are refreshed in the local table here as well, delete
                        // then create, so stored copies follow the highlight data.
                        if(house.getIsPreferred())
                        {
                            HouseAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).delete(house.getCode());
                            HouseAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).create(house);
                        }

                        response.houses.add(house);
                        // As in the search, totalHouses ends with the last element's Totale.
                        response.totalHouses = obj.getInt("Totale");
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero le caratteristiche di un immobile
    */

    public GetResponseFeature getHouseFeature(GetRequestFeature getRequest, Context context)
    {
        GetResponseFeature response = new GetResponseFeature();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                // Every |code| token in the template is replaced with the request code.
                String url = AgencyApp.getUrlFeaturesHouse().replace("|code|", getRequest.code);

                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    // Each element needs Value, Label and Priority; a missing one throws and the
                    // call returns null.
                    JSONArray array = new JSONArray(sb.toString());
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);

                        Feature feature = new Feature();
                        feature.setValue(obj.getString("Value"));
                        // Features with an empty Value are dropped. The label gets its first
                        // character in upper case, so size becomes Size. An empty label makes
                        // substring throw, and the whole call returns null. Priority is true for
                        // any Priority above zero.
                        if(feature.getValue() != null && feature.getValue().length() > 0)
                        {
                            feature.setLabel(obj.getString("Label").substring(0, 1).toUpperCase() + obj.getString("Label").substring(1));
                            feature.setPriority(obj.getInt("Priority") > 0);
                            response.features.add(feature);
                        }
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero le caratteristiche di un cantiere
   */

    public GetResponseFeature getConstructionFeature(GetRequestFeature getRequest, Context context)
    {
        GetResponseFeature response = new GetResponseFeature();
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                String url = AgencyApp.getUrlFeaturesConstruction().replace("|code|", getRequest.code);
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    JSONArray array = new JSONArray(sb.toString());
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);

                        // Unlike the house version, every entry is kept whatever its value, and no
                        // priority is set. The label gets the same capital first letter.
                        Feature feature = new Feature();
                        feature.setLabel(obj.getString("Label").substring(0,1).toUpperCase() + obj.getString("Label").substring(1));
                        feature.setValue(obj.getString("Value"));
                        response.features.add(feature);
                    }
                }
                else
                {
                    response = null;
                }
            }
            else
            {
                response = null;
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero i colori dell'applicazione
    */

    public GetResponseColors getAppColors(GetRequestColors getRequest, Context context)
    {
        // Starts as null and there are no else branches, so an offline device or a non-200 status
        // also returns null.
        GetResponseColors response = null;
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                String url = AgencyApp.getUrlAppColors();
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    response = new GetResponseColors();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    // Parsing into a JSONObject first makes a body that is not a JSON object fail
                    // here. Gson then maps the same text onto GetResponseColors by field name.
                    JSONObject jObject = new JSONObject(sb.toString());

                    Gson gson = new Gson();
                    response = gson.fromJson(jObject.toString(), GetResponseColors.class);
                }
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero le impostazioni dell'applicazione
    */

    public GetResponseSettings getSettings(GetRequestSettings getRequest, Context context)
    {
        GetResponseSettings response = null;
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                // The settings address comes from the url_settings field. Since the request is a
                // GetRequestSettings, getUrl also fills the app and system version tokens.
                String url = getUrl(AgencyApp.url_settings, getRequest);
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    // As in getAppColors, the JSONObject parse rejects a body that is not an
                    // object before Gson maps it.
                    JSONObject jObject = new JSONObject(sb.toString());

                    Gson gson = new Gson();
                    response = gson.fromJson(jObject.toString(), GetResponseSettings.class);
                }
            }
        } catch (JSONException j)
        {
            // Only failures are logged for settings. A success writes no log, and an offline
            // device or a non-200 status returns null without one.
            saveLog(context, 2, "getSettings");
            response = null;
        }
       catch (Exception e)
        {
            saveLog(context, 2, "getSettings");
            response = null;
        }

        return response;
    }

    /*
        Recupero l'immagine nel header
    */

    public GetResponseHeaderIMG getHeaderIMG(GetRequestHeaderIMG getRequest, Context context)
    {
        GetResponseHeaderIMG response = null;
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                String url = AgencyApp.getUrlHeaderIMG();
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    JSONObject jObject = new JSONObject(sb.toString());

                    Gson gson = new Gson();
                    response = gson.fromJson(jObject.toString(), GetResponseHeaderIMG.class);
                    // On success, the header image address is stored in the shared
                    // AgencyApp.urlHeaderIMG with ?header added, so any code reading that field
                    // sees the new address. A null address leaves the field unchanged. getData
                    // must be non-null, or the call returns null and the field keeps its old
                    // value.
                    if(response.getData().getUrlHeaderIMG() != null)
                        AgencyApp.urlHeaderIMG = response.getData().getUrlHeaderIMG() + "?header";
                }
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero i pins per la mappa dove è possibile visualizzare tutti gli immobili disponibili
    */

    public GetResponsePins getPins(GetRequestPins getRequest, Context context)
    {
        GetResponsePins response = null;
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                // The language comes from the shared AgencyApp.language, not from the request. The
                // agency filter is added only for a positive idAgency.
                String url = AgencyApp.getUrlPins() + "?Lingua=" + AgencyApp.language;
                if(getRequest.idAgency > 0)
                    url += "&IDAgenzia=" + getRequest.idAgency;
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    // The response exists only after a 200, so offline or any other status returns
                    // null.
                    response = new GetResponsePins();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    JSONArray array = new JSONArray(sb.toString());
                    for(int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        House house = new House();
                        house.setCode(obj.getInt("ID") + "");
                        house.setLatitude(obj.getDouble("Lat"));
                        house.setLongitude(obj.getDouble("Lng"));
                        // Pins carry only an id and coordinates; complete stays false until
                        // getHouseList fills in the rest.
                        house.setComplete(false);

                        // Each pin costs one local lookup for its preferred flag.
                        house.setIsPreferred(HouseAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).isPreferred(house.getCode()));

                        response.houses.add(house);
                    }
                }
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Riempio le info mancanti ai singoli pins dati dalla getPins
    */

    public GetResponseHouseList getHouseList(GetRequestHouseList getRequest, Context context)
    {
        GetResponseHouseList response = null;
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                String url = AgencyApp.getUrlHouseList() + "?Lingua=" + AgencyApp.language + "&ListaIDImmobile=";
                // The house codes are joined with commas and the last comma is cut, so codes 12
                // and 34 give ListaIDImmobile=12,34. An empty list makes the substring end at -1,
                // which throws, so the call returns null.
                StringBuilder codes = new StringBuilder();
                for (House house : getRequest.houses) {
                    codes.append(house.getCode() + ",");
                }

                url += codes.toString().substring(0, codes.toString().length() - 1);
                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    response = new GetResponseHouseList();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }

                    JSONArray array = new JSONArray(sb.toString());
                    // Results are matched back to the request's houses by id rather than by
                    // position. getString gives the id as text, so a numeric 12 equals the code
                    // "12". The first match fills the house and break stops the scan. A house with
                    // no match keeps its old values and stays incomplete.
                    for(House house : getRequest.houses)
                    {
                        for(int i = 0; i < array.length(); i++)
                        {
                            JSONObject obj = array.getJSONObject(i);
                            if(obj.getString("IDImmobile").equals(house.getCode()))
                            {
                                house.setPrice((float)obj.getDouble("Prezzo"));

                                // MQSuperficie is optional here, unlike in the other house
                                // parsers, so a missing area keeps the earlier value.
                                if(obj.has("MQSuperficie"))
                                    house.setMq(obj.getInt("MQSuperficie"));

                                house.setTitle(obj.getString("Titolo"));
                                if(house.getTitle().length() == 0)
                                {
                                    house.setTitle(obj.getString("Tipologia") + " in " + obj.getString("Comune"));
                                }
                                house.setCity(obj.getString("Comune"));
                                house.setPhoto(obj.getString("Foto1"));

                                // A contract whose text contains v in any case reads
                                // TrattativaRiservata; every other contract reads
                                // TrattativaRiservataAffitto. The chosen key must be present as a
                                // boolean.
                                if(obj.getString("Contratto").toLowerCase().contains("v"))                    {
                                    house.setTrattativaRiservata(obj.getBoolean("TrattativaRiservata"));
                                }
                                else
                                {
                                    house.setTrattativaRiservataAffitto(obj.getBoolean("TrattativaRiservataAffitto"));
                                }

                                house.setComplete(true);

                                break;
                            }
                        }
                    }
                    // The response holds the same list the caller passed, updated in place, so the
                    // caller's house objects already carry the new data.
                    response.houses = getRequest.houses;
                }
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /*
        Recupero i dettagli dell'immobile
    */

    public GetResponseHouseDetail getHouseDetail(GetRequestHouseDetail getRequest, Context context)
    {
        GetResponseHouseDetail response = null;
        try
        {
            if(NetWorking.getInstance().isNetworkAvailable(context))
            {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                // The house code goes into the query as given, together with the shared language;
                // getRequest.house must be non-null.
                String url = AgencyApp.getUrlHouseDetail() + "?Lingua=" + AgencyApp.language + "&IDImmobile=" + getRequest.house.getCode();

                URL urlObj = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                String token = "";
                setHeader(token, conn);

                int responseCode = conn.getResponseCode();
                if(responseCode == 200)
                {
                    response = new GetResponseHouseDetail();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String linea = "";
                    while ((linea = reader.readLine()) != null)
                    {
                        sb.append(linea);
                    }
                    JSONArray array = new JSONArray(sb.toString());

                    // Only the first element is read. An empty array still gives a response
                    // holding the house as it was passed. Otherwise the house is filled in place
                    // with the same rules as the list parsers, including the infos and the
                    // address.
                    if(array.length() > 0)
                    {
                        JSONObject obj = array.getJSONObject(0);
                        getRequest.house.setCodeAgency(obj.getInt("IDAgenzia") + "");
                        getRequest.house.setLatitude(obj.getDouble("Latitudine"));
                        getRequest.house.setLongitude(obj.getDouble("Longitudine"));
                        getRequest.house.setPrice((float)obj.getDouble("Prezzo"));
                        getRequest.house.setMq(obj.getInt("MQSuperficie"));
                        getRequest.house.setDate(obj.getString("DataModifica"));
                        getRequest.house.setIsShowMap(obj.getBoolean("PubblicaMappa"));
                        getRequest.house.setIsShowAddress(obj.getBoolean("PubblicaIndirizzo"));
                        getRequest.house.setIsShowNumberHouse(obj.getBoolean("PubblicaCivico"));
                        getRequest.house.setTitle(obj.getString("Titolo"));

                        if(getRequest.house.getTitle().length() == 0)
                        {
                            getRequest.house.setTitle(obj.getString("Tipologia") + " in " + obj.getString("Comune"));
                        }

                        getRequest.house.setCity(obj.getString("Comune"));

                        getRequest.house.setPhoto(obj.getString("Foto1"));
                        @SuppressWarnings("unchecked")
                        Iterator<String>  iter = obj.keys();
                        int orderList = 2;
                        while (iter.hasNext())
                        {
                            String key = iter.next();
                            Boolean isPriority = AgencyApp.getPriorityInfo(key, context);
                            int priority = isPriority ? 1 : 2;

                            if(key.toLowerCase().equals("descrizione"))
                            {
                                orderList = 1;
                            }

                            String value = obj.get(key) + "";
                            getRequest.house.getInfos().put(key.toLowerCase(), new Info(key.toLowerCase(), key.toLowerCase(), value, orderList, priority, isPriority) );
                        }

                        String address = "";
                        if(getRequest.house.getIsShowAddress())
                        {
                            address = getRequest.house.getInfos().get("strada").getValue() + " " + getRequest.house.getInfos().get("indirizzo").getValue();
                            if(getRequest.house.getIsShowNumberHouse())
                            {
                                address = address + " " + getRequest.house.getInfos().get("civico").getValue();
                            }
                        }
                        getRequest.house.getInfos().put("address", new Info("address", "address", address, 2, 2, false));

                        getRequest.house.setIsPreferred(HouseAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).isPreferred(getRequest.house.getCode()));
                        if(!obj.isNull("URLVirtualTour"))
                        {
                            getRequest.house.setURLVirtualTour(obj.getString("URLVirtualTour"));
                        }

                        if(!obj.isNull("TrattativaRiservata"))
                            getRequest.house.setTrattativaRiservata(obj.getBoolean("TrattativaRiservata"));

                        if(!obj.isNull("TrattativaRiservataAffitto"))
                            getRequest.house.setTrattativaRiservataAffitto(obj.getBoolean("TrattativaRiservataAffitto"));
                    }
                    // response.house is the caller's own object. Preferred houses are not stored
                    // again here.
                    response.house = getRequest.house;
                }
            }
        }
        catch (Exception e)
        {
            response = null;
        }

        return response;
    }

    /**
     * Writes one LogSync row for the current day. In this class, status 1 marks a success and 2 a
     * failure, and method names the service call.
     */
    private void saveLog(Context context, int code, String method)
    {
        // The day is written as eight digits, year then month then day, in the device's default
        // time zone and with no time of day, so every run on one day shares the same date value.
        String formattedDate = new SimpleDateFormat("yyyyMMdd").format(new Date());

        LogSync log = new LogSync();
        log.setStatus(code);
        log.setServiceName(method);
        log.setDate(formattedDate);

        // The row goes into the same database the other adapters use, obtained through
        // DatabaseHelper.
        LogSyncAdapter.getInstance(DatabaseHelper.getInstance(context).getDatabase(), context).create(log);
    }

    /**
     * Must run before the request is sent, because a connected HttpURLConnection no longer accepts
     * new properties.
     */
    private void setHeader(String token, HttpURLConnection conn)
    {
        try
        {
            // Allows fifteen seconds for connecting and fifteen for waiting on data. When either
            // runs out, a timeout exception is thrown and the calling method returns null.
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // The API key is sent in upper case, and the Token value is computed by AgencyApp.md5
            // for each request.
            conn.setRequestProperty("ApiKey", AgencyApp.api_key.toUpperCase());
            conn.setRequestProperty("IDConsumatoreApi", "APPAGENZIE");
            conn.setRequestProperty("Token", AgencyApp.md5());
            // setRequestMethod throws ProtocolException for a method the class rejects or after
            // connecting. The properties above are already set by then, so the stack trace is
            // printed and the request goes on.
            conn.setRequestMethod("GET");
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
        }
    }

}
