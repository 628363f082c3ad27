/*
 * Holds one named attribute of a listing as key, title and string value, plus a type code, an
 * order position and two flags, and turns it into display text. getFormatValue reformats the raw
 * value according to its key: the contract letter, timestamps, amounts, surfaces and boolean
 * strings each get their own rendering. getFormatTitle maps known keys to Italian labels and
 * otherwise derives a label from the key itself. Both compare exact keys in lower case, while the
 * prefix and value checks are case-sensitive.
 */
package it.belleno.agencymaster.classes;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Info implements Serializable {

    private String title = "";
    private String key = "";
    private String value = "";
    private int type = 2;
    private int orderList = 0;
    private Boolean priority = false;
    /**
     * The six-argument constructor does not set this, so it stays true there too.
     */
    private Boolean isHouse = true;


    /**
     * Leaves every field at its initialiser: empty strings, type 2, order 0, priority false,
     * isHouse true.
     */
    public Info() {

    }

    public Info(String _title, String _key, String _value, int _type, int _orderList, Boolean _priority) {
        title = _title;
        key = _key;
        value = _value;
        type = _type;
        orderList = _orderList;
        priority = _priority;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Boolean getPriority() {
        return priority;
    }

    public void setPriority(Boolean priority) {
        this.priority = priority;
    }

    public Boolean getIsHouse() {
        return isHouse;
    }

    public void setIsHouse(Boolean house) {
        isHouse = house;
    }

    public int getOrderList() {
        return orderList;
    }

    public void setOrderList(int orderList) {
        this.orderList = orderList;
    }

    /**
     * Branches are tested in order and the first match decides; every branch reads key and value
     * directly, so both are expected to be non-null.
     */
    public String getFormatValue() {
        String result = "";
        if (this.key.toLowerCase().equals("contratto")) {
            // Any value other than V or v, including a blank one, renders as Affitto.
            result = this.value.toUpperCase().equals("V") ? "Vendita" : "Affitto";
        } else if (this.key.toLowerCase().equals("datamodifica") || this.key.toLowerCase().equals("datainiziolavori") || this.key.toLowerCase().equals("dataconsegna")) {
            // Parses the full millisecond pattern, then reuses the same formatter with dd.MM.yyyy
            // to print only day, month and year; a value lacking the T separator or the .SSS part
            // fails to parse.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            try {
                // On a ParseException the result stays the empty string, so an unreadable date
                // shows as blank.
                Date myDate = formatter.parse(this.value);
                formatter.applyPattern("dd.MM.yyyy");
                result = formatter.format(myDate);
            } catch (ParseException e) {

            }
        } else if (this.key.toLowerCase().equals("spese") || this.key.toLowerCase().equals("prezzo") || this.key.toLowerCase().equals("prezzomin") || this.key.toLowerCase().equals("prezzomax")) {
            // Float.parseFloat throws NumberFormatException on any non-numeric value and nothing
            // here catches it; a float also keeps only about seven significant digits, so very
            // large amounts can lose their last digits.
            float number = Float.parseFloat(this.value);
            // The pattern has no fraction digits, so the amount is rounded half-even to a whole
            // number, grouped in threes with the default locale's separator and followed by a
            // literal euro sign; for example 150000.0 prints as 150,000 € in an English locale or
            // 150.000 € in an Italian one.
            DecimalFormat myFormatter = new DecimalFormat("###,###,###,### €");
            result = myFormatter.format(number);
        } else if (this.key.toLowerCase().equals("mqsuperficie") || this.key.toLowerCase().equals("mqmin") || this.key.toLowerCase().equals("mqmax")) {
            // Appends the unit without checking the value, so 85 gives 85 MQ.
            result = this.value + " MQ";
        } else if (this.value.equals("false") || this.value.equals("true")) {
            // Only exact lower-case true or false reach here, giving Si or No.
            result = Boolean.valueOf(this.value) ? "Si" : "No";
        } else if (this.value.equals("null")) {
            // The literal text null, not a null reference, renders as blank.
            result = "";
        } else {
            result = this.value;
        }
        return result;
    }

    /**
     * Exact keys are tried before the nr and mq prefix rules, so keys such as nrpostiauto or
     * mqsuperficie get their fixed labels rather than derived ones; only the first matching branch
     * counts.
     */
    public String getFormatTitle() {
        String result = "";
        if (key.toLowerCase().equals("datamodifica")) {
            result = "Data";
        } else if (key.toLowerCase().equals("classeenergetica")) {
            result = "Classe Energetica";
        } else if (key.toLowerCase().equals("giardinoprivato")) {
            result = "Giardino Privato";
        } else if (key.toLowerCase().equals("indiceprestazioneenergetica")) {
            result = "Indice Prestazione Energetica";
        } else if (key.toLowerCase().equals("mqsuperficie")) {
            result = "Superficie";
        } else if (key.toLowerCase().equals("boxauto")) {
            result = "Box Auto";
        } else if (key.toLowerCase().equals("prezzoaffitto")) {
            result = "Prezzo Affitto";
        } else if (key.toLowerCase().equals("trattativariservata")) {
            result = "Trattativa Riservata";
        } else if (key.toLowerCase().equals("ancheinaffitto")) {
            result = "Anche in affitto";
        } else if (key.toLowerCase().equals("trattativariservataaffitto")) {
            result = "Trattativa riservata affitto";
        } else if (key.toLowerCase().equals("nuovacostruzione")) {
            result = "Nuova costruzione";
        } else if (key.toLowerCase().equals("mqcantina")) {
            result = "Cantina";
        } else if (key.toLowerCase().equals("giardinocondominiale")) {
            result = "Giardino condominiale";
        } else if (key.toLowerCase().equals("mqgiardinoprivato")) {
            result = "Giardino privato";
        } else if (key.toLowerCase().equals("nrpostiauto")) {
            result = "Posti auto";
        } else if (key.toLowerCase().equals("mqsoffitta")) {
            result = "Soffitta";
        } else if (key.toLowerCase().equals("classeenergetica")) {
            result = "Classe Energetica";
        } else if (key.toLowerCase().equals("indiceprestazioneenergetica")) {
            result = "Indice prestazione energetica";
        } else if (key.toLowerCase().equals("esenteclasseenergetica")) {
            result = "Esente classe energetica";
        } else if (key.toLowerCase().equals("indiceprestazionerinnovabile")) {
            result = "Indice prestazione rinnovabile";
        } else if (key.toLowerCase().equals("inattesaclasseenergetica")) {
            result = "In attesa classe energetica";
        } else if (key.toLowerCase().equals("edificioenergiaeero")) {
            result = "Edificio Energia Zero";
        } else if (key.toLowerCase().equals("edificioenergiaestate")) {
            result = "Edificio Energia Estate";
        } else if (key.toLowerCase().equals("edificioenergiainverno")) {
            result = "Edificio Energia Inverno";
        } else if (key.toLowerCase().equals("leggeclasseenergetica")) {
            result = "Legge Classe Energetica";
        } else if (key.toLowerCase().equals("ediliziaconvenzionata")) {
            result = "Edilizia Convenzionata";
        } else if (key.toLowerCase().equals("datainiziolavori")) {
            result = "Data Inizio Lavori";
        } else if (key.toLowerCase().equals("dataconsegna")) {
            result = "Data Consegna";
        } else if (key.toLowerCase().equals("impresacostruzione")) {
            result = "Impresa Costruzione";
        } else if (key.toLowerCase().equals("mqmin")) {
            result = "MQ Min";
        } else if (key.toLowerCase().equals("mqmax")) {
            result = "MQ Max";
        } else if (key.toLowerCase().equals("nrlocalimin")) {
            result = "Locali Min";
        } else if (key.toLowerCase().equals("nrlocalimax")) {
            result = "Locali Max";
        } else if (key.toLowerCase().equals("nrunitacommerciali")) {
            result = "Unità Commerciali";
        } else if (key.toLowerCase().equals("nrunitaresidenziali")) {
            result = "Unità Residenziali";
        } else if (key.toLowerCase().equals("pianiedificio")) {
            result = "Piani Edificio";
        } else if (key.toLowerCase().equals("prezzomin")) {
            result = "Prezzo Min";
        } else if (key.toLowerCase().equals("prezzomax")) {
            result = "Prezzo Max";
        } else if (key.toLowerCase().equals("statonuovacostruzione")) {
            result = "Stato";
        } else if (key.toLowerCase().equals("edificioenergiazero")) {
            result = "Edificio Energia Zero";
        } else if (key.startsWith("nr")) {
            // Drops the nr prefix and capitalises the next letter, so nrbagni gives Bagni; a key
            // that is just nr has no letter to take, and substring throws
            // StringIndexOutOfBoundsException.
            result = key.substring(2, 3).toUpperCase() + key.substring(3);
        } else if (key.startsWith("mq")) {
            // Same derivation with the MQ prefix kept, so mqterrazzo gives MQ Terrazzo.
            result = "MQ " + key.substring(2, 3).toUpperCase() + key.substring(3);
        } else if (key.toLowerCase().equals("address")) {
            result = "Indirizzo";
        }  else {
            // Capitalises the first letter of the raw key, so locali gives Locali; an empty key
            // makes substring throw.
            result = key.substring(0, 1).toUpperCase() + key.substring(1);
        }
        return result;
    }
}
