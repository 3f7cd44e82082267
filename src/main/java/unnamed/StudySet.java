/*
 * Joins a named list of SpreadSpec studies and two flags into one '|'-separated spec string,
 * ending in a PREFS entry when a flag is set; toString gives a nested tag form.
 */
package unnamed;

import java.util.Vector;

public class StudySet implements Cloneable {

        public String name;

        public Vector studies;

        public boolean impose=false;
        public boolean useLast=true;

        public StudySet(String name) {

            this.name=name;
            studies=new Vector();
        }

        public final Object clone() {
            final StudySet item=new StudySet(name);

            // Vector.clone copies the list but not its SpreadSpec elements, so both sets share
            // them.
            item.studies=(Vector) studies.clone();
            item.impose=impose;
            item.useLast=useLast;

            return item;
        }

        public final String getSpec() {

          String spec=null;

          for (int i=0;i<studies.size();i++) {

              final SpreadSpec subSpec=(SpreadSpec) studies.elementAt(i);

              if (spec==null)
                 spec=subSpec.toKey();
              else
                 spec+="|"+subSpec.toKey();
          }

          // E.g. studies a and b with both flags give "a|b|PREFS=impose.last"; with only useLast
          // and no studies, "PREFS=.last".
          if (impose || useLast) {

             spec=(spec==null ? "" : spec+"|")+"PREFS=";

             if (impose) {
                spec+="impose";
             }

             if (useLast) {
                spec+=".last";
             }
          }

          // No studies and both flags off give "".
          return spec!=null ? spec : "";
        }

        public final String toString() {

          String result="<studyset "+name;

          for (int i=0;i<studies.size();i++) {

              final SpreadSpec subSpec=(SpreadSpec) studies.elementAt(i);
              result+="<study "+subSpec+">";
          }
          return result+">";
        }
}
