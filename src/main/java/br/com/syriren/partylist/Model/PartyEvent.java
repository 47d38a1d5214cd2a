/*
 * Holds one party event: names, venue, city and state, description, the source image URL and its
 * Storage copy's URL, the event page URL, a day/month/year, an old flag and coordinates. The
 * no-argument constructor and getter/setter pairs let Gson and the Firebase database build and
 * read it, and the Parcelable methods let it pass between Android components. setDate turns
 * day/month text into the next upcoming date, getDate rebuilds a Date from the three fields, and
 * checkIsOld tests a Date against the start of today. Equality goes by name alone, ignoring case.
 */
package br.com.syriren.partylist.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PartyEvent implements  Parcelable{

    public static final String PARTY_EVENT_KEY = "partyevents_key";

    private  String name;
    private String name_complete;
    private String local;
    private String local_complete;
    private String city;
    private String state;
    private String city_state;
    private String description;
    private String originalImageUrl;
    private String firebaseImageUrl;
    private String url;
    private int eventDay;
    /**
     * Zero-based as in Calendar, so 0 is January and 3 is April.
     */
    private int eventMonth;
    private int eventYear;
    private boolean old;
    private double latitude;
    private double longitude;


    @Override
    public boolean equals(Object obj) {
        // Events are equal when their names match ignoring case, so "Baile" equals "BAILE"
        // whatever the other fields hold; removeFavorite relies on this to find the stored copy.
        PartyEvent pe = (PartyEvent) obj;
        return pe.getName().compareToIgnoreCase(name) == 0;
    }

    @Override
    public int hashCode() {
        // Every event hashes to 0, which keeps equal events on equal hashes; hash-based
        // collections then fall back to equals for all entries.
        return 0;
    }

    @Override
    public String toString() {
        return "PartyEvent{" +
                "name='" + name + '\'' +
                ", name_complete='" + name_complete + '\'' +
                ", local='" + local + '\'' +
                ", local_complete='" + local_complete + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", city_state='" + city_state + '\'' +
                ", originalImageUrl='" + originalImageUrl + '\'' +
                ", firebaseImageUrl='" + firebaseImageUrl + '\'' +
                ", url='" + url + '\'' +
                ", eventDay=" + eventDay +
                ", eventMonth=" + eventMonth +
                ", eventYear=" + eventYear +
                ", old=" + old +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    /**
     * Returns true only for a non-null Date strictly before midnight at the start of today in the
     * default time zone. For example, yesterday at 23:59 is old, while today at 00:00 is not, and
     * null gives false.
     */
    public static boolean checkIsOld(Date d) {
        boolean result= false;

        //verifica se a data do evento é anterior ao início do dia atual..
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date dAtual = cal.getTime();
        if(d!=null ) {
            if (d.compareTo(dAtual) < 0) {
                Log.d("PartyEvent","Evento antigo, será excluído..");
                result = true;
            }
        }
        return result;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    /**
     * Builds midnight on the stored day, month and year, with the month passed to Calendar
     * unchanged, so it must be zero-based. Milliseconds are cleared separately because the
     * six-value set leaves the current ones in place.
     */
    public static Date getDate(PartyEvent pe) {

        Calendar cal = Calendar.getInstance();
        cal.set(pe.getEventYear(),pe.getEventMonth(),pe.getEventDay(),0,0,0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static String getStringDate(PartyEvent pe) {

        // Two-digit day, month and year with slashes; day 5 with stored month 2 prints as 05/03
        // followed by the year's last two digits.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        return format.format(getDate(pe));
    }

    /**
     * Takes day/month text such as "05/03", appends the current year and parses it. If that day
     * has already passed this year, the year moves to the next one, while today itself keeps the
     * current year.
     */
    public void setDate(String date) {

        //Pega atual para comparar..
        int mesAtual = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // The current month is made one-based to match mes below; the day of month already starts
        // at 1.
        int diaAtual = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        Date d = null;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        try {
            // A four-digit year is read literally even under the yy pattern, and lenient parsing
            // rolls an out-of-range day such as 31/02 into the next month.
            d = format.parse(date + "/" + Calendar.getInstance().get(Calendar.YEAR));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        //Retorna mês selecionado inicia do 0

        int mes = cal.get(Calendar.MONTH) + 1;
        int dia = cal.get(Calendar.DAY_OF_MONTH);

        //Verifica se as datas estão no passado e já passou, se sim..coloca no próximo ano..
        if (mes < mesAtual) {
            // Example: with today in month 6, the input "10/03" gives mes 3, which is earlier, so
            // the date moves to next year. The time stays at the parsed midnight.
            cal.set(cal.get(Calendar.YEAR) + 1, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        } else if (mes == mesAtual) {
            // In the same month, only a day earlier than today moves the year.
            if (dia < diaAtual) {
                cal.set(cal.get(Calendar.YEAR) + 1, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
        }

        this.eventDay = cal.get(Calendar.DAY_OF_MONTH);
        // Stored zero-based as Calendar returns it, unlike the one-based mes used in the
        // comparison.
        this.eventMonth = cal.get(Calendar.MONTH);
        this.eventYear = cal.get(Calendar.YEAR);

    }



    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        // When the text contains "...", the last space and the non-space characters after it are
        // dropped, so "Club Central Av..." becomes "Club Central"; other text is kept unchanged.
        this.local = (local.contains("...")) ? local.replaceAll(" \\S*$",""): local;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public void setOriginalImageUrl(String originalImageUrl) {
        this.originalImageUrl = originalImageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getEventDay() {
        return eventDay;
    }

    public void setEventDay(int eventDay) {
        this.eventDay = eventDay;
    }

    public int getEventMonth() {
        return eventMonth;
    }

    public void setEventMonth(int eventMonth) {
        this.eventMonth = eventMonth;
    }

    public int getEventYear() {
        return eventYear;
    }

    public void setEventYear(int eventYear) {
        this.eventYear = eventYear;
    }

    public void setOld(boolean old) {
        this.old = old;
    }

    public boolean isOld() {
        return old;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFirebaseImageUrl() {
        return firebaseImageUrl;
    }

    public void setFirebaseImageUrl(String firebaseImageUrl) {
        this.firebaseImageUrl = firebaseImageUrl;
    }

    public String getCity_state() {
        return city_state;

    }

    public void setCity_state(String city_state) {
        this.city_state = city_state;

        // The text must contain a slash. The part before the first slash becomes the city and the
        // rest becomes the state, so "Recife/PE" gives "Recife" and "PE".
        setCity(city_state.substring(0,city_state.indexOf("/")));
        setState(city_state.substring(city_state.indexOf("/")+1));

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

    public String getName_complete() {
        return name_complete;
    }

    public void setName_complete(String name_complete) {
        this.name_complete = name_complete;
    }

    public String getLocal_complete() {
        return local_complete;
    }

    public void setLocal_complete(String local_complete) {
        this.local_complete = local_complete;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Needed by libraries such as Gson and the Firebase database, which create the object by
     * reflection before setting its fields.
     */
    public PartyEvent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field by field, so a
        // new field goes at the same position in both.
        dest.writeString(this.name);
        dest.writeString(this.name_complete);
        dest.writeString(this.local);
        dest.writeString(this.local_complete);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.city_state);
        dest.writeString(this.description);
        dest.writeString(this.originalImageUrl);
        dest.writeString(this.firebaseImageUrl);
        dest.writeString(this.url);
        dest.writeInt(this.eventDay);
        dest.writeInt(this.eventMonth);
        dest.writeInt(this.eventYear);
        // The boolean is written as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.old ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected PartyEvent(Parcel in) {
        this.name = in.readString();
        this.name_complete = in.readString();
        this.local = in.readString();
        this.local_complete = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.city_state = in.readString();
        this.description = in.readString();
        this.originalImageUrl = in.readString();
        this.firebaseImageUrl = in.readString();
        this.url = in.readString();
        this.eventDay = in.readInt();
        this.eventMonth = in.readInt();
        this.eventYear = in.readInt();
        this.old = in.readByte() != 0;
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    /**
     * Android uses this to rebuild events from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<PartyEvent> CREATOR = new Parcelable.Creator<PartyEvent>() {
        @Override
        public PartyEvent createFromParcel(Parcel source) {
            return new PartyEvent(source);
        }

        @Override
        public PartyEvent[] newArray(int size) {
            return new PartyEvent[size];
        }
    };


}
