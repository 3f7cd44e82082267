/*
 * Sends the signed-in user's preferences, watchlists, study sets, drawn objects, chart styles and
 * spread formulas to a config servlet and reports whether it accepted them. Every public call
 * first clears the static lastError and returns false when the session has no user name. It then
 * builds a query with the URL-encoded auth key and sends it as a GET through requestLines or as a
 * POST through postRequest. checkResponse scans the reply lines into lastError, so true means no
 * error line came back. Because lastError is a single static field, getLastError must be read
 * after a call and before the next one.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.Vector;

public class UserConfigRequests implements UiConstants {

   /**
    * Error text from the most recent call, or null when none was found; every method and every
    * caller shares this one field.
    */
   public static String lastError = null;

   // --------------------------------------------------------------------------------
   private static final void appendResponseLine(String s) {
      // A response.status line containing Error: starts the message from Error: onward and
      // replaces any earlier one. After that, each line except response.end is appended on a new
      // line; before an error starts, other lines are ignored. Example: response.status|Error: bad
      // name, then detail, then response.end gives "Error: bad name\ndetail".
      if (s.startsWith("response.status") && s.indexOf("Error:") >= 0) {
         lastError = s.substring(s.indexOf("Error:"));
      }
      else if (!s.startsWith("response.end") && (lastError != null)) {
         lastError = lastError + "\n" + s;
      }
   } // ..... end of appendResponseLine() .....

   // --------------------------------------------------------------------------------
   private static final boolean checkResponse(Vector responses) {
      // A null reply adds nothing, so the result then depends only on lastError, which every
      // caller has just cleared.
      if (responses != null) {
         for (int i = 0; i < responses.size(); i++) {
            String response = (String) responses.elementAt(i);
            appendResponseLine(response);
         }
      }
      return (lastError == null);
   } // ..... end of checkResponse() .....

   // --------------------------------------------------------------------------------
   private static final Vector requestLines(String sURL) {
      return DataRequest.requestData(sURL);
   } // ..... end of requestLines() .....

   // --------------------------------------------------------------------------------
   private static final Vector postRequest(String sURL, String sPostData) {
      return DataRequest.requestDataWithArg(sURL, sPostData);
   } // ..... end of postRequest() .....

   // --------------------------------------------------------------------------------
   public static final boolean createWatchlist(GlobalContext app, Item item) {
      lastError = null;
      if (app.userName == null) return false;

      try {
         // URLEncoder.encode(String) encodes with the platform's default charset; the list name is
         // sent in the query string.
         String sURL = "/servlet/UserConfigServer?realm=JC&version=1&action=userlist.create&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&watchlistname=" + URLEncoder.encode(item.name);
         Vector reply = requestLines(sURL);
         if (reply != null) {
            for (int i = 0; i < reply.size(); i++) {
               String line = (String) (reply.elementAt(i));
               // The reply gives the new list's id after watchlist.id| (13 characters) and its
               // name after watchlist.name| (15 characters). The id goes into item.count, or 0
               // when it is not a number, and as text into the series description. Every other
               // line goes to the error scan.
               if (line.startsWith("watchlist.id|")) {
                  item.count = DateUtils.parseInt(line.substring(13), 0);
                  item.series.description = String.valueOf(item.count);
               } else if (line.startsWith("watchlist.name|")) {
                  // Both the series and the item take the name the server returned.
                  item.series.name = item.name = line.substring(15);
               } else
                  appendResponseLine(line);
            }
         }
         return (lastError == null);
      } catch (Exception e) {
         // Any exception is logged with the user name and list name, and the method then returns
         // false.
         Logger.recordError("UP.08: ", e, new StringBuffer(app.userName).append("|").append(item.name).toString());
      }
      return false;
   } // ..... end of createWatchlist() .....

   // --------------------------------------------------------------------------------
   public static final boolean savePreferenceValue(GlobalContext app, String sName, String sValue) {
      // Builds a single name=value entry, where a null name becomes the text null; theme and dark
      // give theme=dark, posted as &jcpref.theme=dark.
      return saveChartStyleOrPref(app, null, new StringBuffer(String.valueOf(sName)).append("=").append(sValue).toString());
   } // ..... end of savePreferenceValue() .....

   // --------------------------------------------------------------------------------
   public static final boolean savePreference(GlobalContext app, String sPrefs) {
      return saveChartStyleOrPref(app, null, sPrefs);
   } // ..... end of savePreference() .....

   // --------------------------------------------------------------------------------
   public static final boolean saveStudySet(GlobalContext app, String sSet, String sPrefs) {
      lastError = null;
      if (app.userName == null) return false;
      try {
         String sURL = "/servlet/UserConfigServer?realm=JC&version=1&action=studyset.save&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&name=" + URLEncoder.encode(sSet);
         // The set's name travels in the query, while its contents are posted encoded as value=.
         String sValue = "value=" + URLEncoder.encode(sPrefs);
         return checkResponse(postRequest(sURL, sValue));
      } catch (Exception e) {
         Logger.recordError("UP.04: ", e, new StringBuffer(app.userName).append("|").append(sSet).append("|").append(sPrefs).toString());
      }
      return false;
   } // ..... end of saveStudySet() .....

   // --------------------------------------------------------------------------------
   public static final boolean deleteStudySet(GlobalContext app, String sSet) {
      lastError = null;
      if (app.userName == null) return false;
      try {
         String sURL = "/servlet/UserConfigServer?realm=JC&version=1&action=studyset.delete&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&name=" + URLEncoder.encode(sSet);
         return checkResponse(requestLines(sURL));
      } catch (Exception e) {
         Logger.recordError("UP.05: ", e, new StringBuffer(app.userName).append("|").append(sSet).toString());
      }
      return false;
   } // ..... end of deleteStudySet() .....

   // --------------------------------------------------------------------------------
   public static final boolean saveSymbolValues(GlobalContext app, String symbol, Vector drawObjects) {
      lastError = null;
      if (app.userName == null) return false;
      try {
         DrawableObject obj;
         boolean first = true;
         String s = "";
         // Only resizable objects with non-null text are saved, joined by '|'. Each '+' is first
         // replaced by %2B, and the encode below turns that into %252B, so a+b is posted as
         // a%252Bb. An empty vector posts an empty value.
         for (int i = 0; i < drawObjects.size(); i++) {
            obj = (DrawableObject) drawObjects.elementAt(i);
            if (obj.isResizable()) {
               String o = obj.toString(); if (o == null) continue;
               while (o.indexOf('+') >= 0)
                  o = o.substring(0, o.indexOf('+')) + "%2B" + o.substring(o.indexOf('+') + 1);
               s = s + (first ? "" : "|") + o; first = false;
            }
         }
         String sURL = UiConstants.saveUrl + "&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&symbol=" + URLEncoder.encode(symbol);
         String sValue = "value=" + URLEncoder.encode(s);
         return checkResponse(postRequest(sURL, sValue));
      } catch (Exception e) {
         Logger.recordError("UP.03: ", e, new StringBuffer(app.userName).append("|").append(symbol).toString());
      }
      return false;
   } // ..... end of saveSymbolValues() .....

   // --------------------------------------------------------------------------------
   public static final boolean saveChartStyleOrPref(GlobalContext app, String sName, String sPrefs) {
      lastError = null;
      if (app.userName == null) return false;
      try {
         // A null sName selects the user-preference action with jcpref. keys; a name selects the
         // chart-style action, adds an encoded &name= and uses chartstyle. keys.
         String sURL = ((sName == null) ? "/servlet/UserConfigServer?realm=JC&version=1&action=userpref.save" : "/servlet/UserConfigServer?realm=JC&version=1&action=chartstyle.save") +
                 "&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 ((sName == null) ? "" : "&name=" + URLEncoder.encode(sName));
         // Each key=value entry becomes &prefix.key=value, with only the value encoded and the
         // split made at the first '='. With no name, a=1|b=x y gives &jcpref.a=1&jcpref.b=x+y,
         // and b=c=d gives key b with value c=d. A '|' inside a value would split that entry in
         // two.
         String[] prefList = DateUtils.split(sPrefs, '|');
         String sValue = "";
         String sID, sVal;
         for (int i = 0; i < prefList.length; i++) {
            // Blank entries are skipped. An entry with no '=' makes substring throw, and this
            // method then logs the exception and returns false.
            if (prefList[i].trim().length() == 0) continue;
            sID = ((sName == null) ? "jcpref." : "chartstyle.") + prefList[i].substring(0, prefList[i].indexOf('='));
            sVal = prefList[i].substring(prefList[i].indexOf('=') + 1);
            sValue = sValue + "&" + sID + "=" + URLEncoder.encode(sVal);
         }
         Vector reply = postRequest(sURL, sValue);
         return checkResponse(reply);
      } catch (Exception e) {
         // The logged record includes the raw preference text as well as the user and style name.
         Logger.recordError("UP.10: ", e, new StringBuffer(app.userName).append("|").append(sName).append("|").append(sPrefs).toString());
         return false;
      }
   } // ..... end of saveChartStyleOrPref() .....

   // --------------------------------------------------------------------------------
   public static final boolean updateWatchlistSymbols(GlobalContext app, int watchListNumber, String sSymbolList, boolean bAdd) {
      lastError = null;
      if (app.userName == null) return false;

      try {
         // bAdd picks the add or delete action; the list id is sent as a plain number and the
         // symbol list is encoded as given.
         String sURL = ((bAdd) ? "/servlet/UserConfigServer?realm=JC&version=1&action=userlist.additem" : "/servlet/UserConfigServer?realm=JC&version=1&action=userlist.delitem");
         sURL = sURL + "&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&watchlistid=" + watchListNumber + "&symbols=" + URLEncoder.encode(sSymbolList);
         return checkResponse(requestLines(sURL));
      } catch (Exception e) {
         Logger.recordError("UP.01: ", e, new StringBuffer(app.userName).append("|").append(sSymbolList).append("|").append(bAdd).toString());
      }
      return false;
   } // ..... end of updateWatchlistSymbols() .....

   // --------------------------------------------------------------------------------
   public static final boolean updateWatchlistTags(GlobalContext app, int watchListNumber, String sTagList, boolean bAdd) {
      lastError = null;
      if (app.userName == null) return false;

      try {
         // The tag actions still send the list under the symbols parameter.
         String sURL = ((bAdd) ? "/servlet/UserConfigServer?realm=JC&version=1&action=userlist.addtag" : "/servlet/UserConfigServer?realm=JC&version=1&action=userlist.deltag");
         sURL = sURL + "&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&watchlistid=" + watchListNumber + "&symbols=" + URLEncoder.encode(sTagList);
         return checkResponse(requestLines(sURL));
      } catch (Exception e) {
         Logger.recordError("UP.02: ", e, new StringBuffer(app.userName).append("|").append(sTagList).append("|").append(bAdd).toString());
      }
      return false;
   } // ..... end of updateWatchlistTags() .....

   // --------------------------------------------------------------------------------
   public static final boolean deleteWatchlist(GlobalContext app, int watchListNumber) {
      lastError = null;
      if (app.userName == null) return false;
      try {
         String sURL = "/servlet/UserConfigServer?realm=JC&version=1&action=userlist.delete&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&watchlistid=" + watchListNumber;
         return checkResponse(requestLines(sURL));
      } catch (Exception e) {
         Logger.recordError("UP.09: ", e, new StringBuffer(app.userName).append("|").append(watchListNumber).toString());
      }
      return false;
   } // ..... end of deleteWatchlist() .....

   // --------------------------------------------------------------------------------
   public static final boolean removeChartStyle(GlobalContext app, String styleId) {
      lastError = null;
      if (app.userName == null) return false;
      try {
         String sURL = "/servlet/UserConfigServer?realm=JC&version=1&action=chartstyle.remove&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&name=" + URLEncoder.encode(styleId);
         return checkResponse(requestLines(sURL));
      } catch (Exception e) {
         Logger.recordError("UP.08: ", e, new StringBuffer(app.userName).append("|").append(styleId).toString());
      }
      return false;
   } // ..... end of removeChartStyle() .....

   // --------------------------------------------------------------------------------
   public static final String getLastError() {
      // A false result with a null error means no user name was set or an exception was logged
      // rather than a server error.
      return lastError;
   } // ..... end of getLastError() .....

   // --------------------------------------------------------------------------------
   public static final boolean saveSpreadFormula(GlobalContext app, String name, String formula) {
      lastError = null;
      if (app.userName == null) return false;

      try {
         // Both name and formula go in the query string, unlike saveStudySet, which posts its
         // contents.
         String sURL = "/servlet/UserConfigServer?realm=JC&version=1&action=spreadformula.save&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&name=" + URLEncoder.encode(name) + "&formula=" + URLEncoder.encode(formula);
         return checkResponse(requestLines(sURL));
      } catch (Exception e) {
         Logger.recordError("UP.06: ", e, new StringBuffer(app.userName).append("|").append(name).append("|").append(formula).toString());
      }
      return false;
   } // ..... end of saveSpreadFormula() .....

   // --------------------------------------------------------------------------------
   public static final boolean deleteSpreadFormula(GlobalContext app, String name) {
      lastError = null;
      if (app.userName == null) return false;

      try {
         String sURL = "/servlet/UserConfigServer?realm=JC&version=1&action=spreadformula.delete&authkey=" + URLEncoder.encode(GlobalContext.authKey) +
                 "&name=" + URLEncoder.encode(name);
         // As with the other GET calls, the reply lines alone decide the result through
         // checkResponse.
         return checkResponse(requestLines(sURL));
      } catch (Exception e) {
         Logger.recordError("UP.07: ", e, new StringBuffer(app.userName).append("|").append(name).toString());
      }
      return false;
   } // ..... end of deleteSpreadFormula() .....

}
