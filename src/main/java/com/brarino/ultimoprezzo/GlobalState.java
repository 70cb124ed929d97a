/*
 * Application-wide state: activities cast getApplication() to this class and read or write its
 * public fields directly, so a value set on one screen, such as distance_value in Distance, is
 * seen by the others. openingsdatesobj maps position strings "0", "1" and so on to date labels.
 */
package com.brarino.ultimoprezzo;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalState extends Application {  
   public JSONObject openingsdates;
   public String current_date;
   public String scan;
   public String scan_settings;
   public String barcode;
   public String symbology;
   public String lastUpdateDataTimeSecs;
   public Object lastupdate;
   public String lastdatesupdate;
   public String provincesdatakey;
   public String allupdatakey;
   public String provincia_id;
   public String provincia_nome;
   public JSONArray elencoregioni;
   public String regione_nome;
   public String regioni_id;
   public JSONObject openingsdatesobj;
   public String locale;
   public String distance_value;
   
   private String testMe;
   public String getTestMe() {  
      return testMe;  
   }  
  
   public void setTestMe(String testMe) {  
      this.testMe = testMe;  
   }  
}
