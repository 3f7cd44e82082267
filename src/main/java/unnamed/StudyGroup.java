/*
 * Keeps a static flat list of study-menu entries, in which a header entry holding the group title
 * is followed by the names of the studies in that group. loadStudyList clears and rebuilds the
 * list from fixed arrays according to its flags. addGroup turns each array into one header plus
 * plain entries, and findByName searches the list in order. registry is created in the static
 * initializer, so the static methods work before any instance exists.
 */
package unnamed;

import java.util.Vector;

public class StudyGroup {
	public String label; // name of study or study group

	/**
	 * True only for the first entry of each array passed to addGroup.
	 */
	public boolean isHeader;

	// Entries are either headers (the first entry of each group, i.e. the
	// group title) or names of studies.

	public static String defaultGroupName= "Breakout Studies";

	public static Vector registry;// <StudyGroup> ; list of entries

	public StudyGroup(String name) {
		this(name, false);
	}

	public StudyGroup(String name, boolean header) {
		this.label= name;
		this.isHeader= header;
	}

	public final static StudyGroup findByName(String name) {
		for (int i= 0; i < registry.size(); i++) {
			StudyGroup studyGroup= (StudyGroup) registry.elementAt(i);
			if (studyGroup.label.equals(name))
				return studyGroup;
		}
		return null;
	}

	/**
	 * A one-element array, as with "Select Studies ...", adds just a header.
	 */
	private final static void addGroup(String as[]) {
		for (int i= 0; i < as.length; i++) {
			if (i == 0) {
				StudyGroup studyGroup= new StudyGroup(as[i], true);
				registry.addElement(studyGroup);
			} else {
				StudyGroup studyGroup1= new StudyGroup(as[i]);
				registry.addElement(studyGroup1);
			}
		}
	}

	/**
	 * Reads defaultGroupName at call time, so changing that static field renames any group added
	 * afterwards.
	 */
	public final static void addDefaultStudies() {
		String as1[]= { defaultGroupName, "CCI_BS", "EMA_BS", "MA_BS",
				"MACDH_BS", "MOM_BS", "RSI_BS", "STO_BS" };
		addGroup(as1);
	}

	public final static void loadStudyList(boolean verboseDisplay,
			boolean staticList, boolean pub) {
		// Clearing first keeps repeated calls from appending a second copy of every group.
		registry.removeAllElements();

		// verboseDisplay chooses the full categorised list; otherwise a short list sits under the
		// single "Select Studies ..." header.
		if (verboseDisplay) {
			String as[]= { "Select Studies ...", };
			addGroup(as);
			// With pub, the default group follows the leading header, before Moving Averages.
			if (pub) {
				addDefaultStudies();
			}
			String as1[]= { "Moving Averages", "MA", "EMA", "EMAD", "DMA",
					"DEMA", "RMA", "TEMA", "TMA", "VMA", "WMA", };
			addGroup(as1);
			String as2[]= { "Upper Studies", "BB", "DISP", "FPM", "KC", "LRC",
					"LRC2", "LRCX", "LRI", "LRT", "MAE", "SMAE", "PSAR", "PC",
					"PRB", "SDC", "SEB", "SEC", "TSF", "WS", "ZZ", "ZZ2",
					"MPr", "TPr", "WCPr", "TD_RP", "FGPC", "FGPR", };
			addGroup(as2);

			String as3[]= { "Lower Studies I", "AD", "CCI", "DMI", "MACD",
					"MACDH", "MACDH2", "MOM", "MF", "OBV", "ROC", "RSI",
					"RSIX", "RSI2", "FS", "SS", "SF", "WLR", };
			addGroup(as3);
			String as5[]= { "Lower Studies II", "ADX", "ADXR", "ALPHA", "AI",
					"AIO", "ASWI", "ATR", "BMP", "BETA", "CCO", "CMF", "COSC",
					"CV", "CMO", "CSI", "CORR", "DI+", "DI-", "DPO", "DSPI",
					"DSS", "DYMI", "ELDR", "EMV", "FI", "FISH", "FOSC",
					"HA_DIFF", "HPI", "HV", "IFISH", "IMI", "INERT", "KVO",
					"KVOH", "LRS", "LRR", "MFCI", "MI", "MSW", "MFI", "MOM2",
					"NVI", "PAIN", "PFE", "PVI", "PVR", "PVT", "POSC", "PROSC",
					"QS", "RWI", "RI", "TRI", "TRsV", "RSQR", "RMI", "RS",
					"RSIS", "RVI", "SPRD", "SD", "SE", "SMI", "SWI", "TD_I",
					"TD_REI", "TNBI", "TQI", "TSI", "TVI", "TRIX", "TRIX2",
					"UOSC", "VHF", "VA", "VOSC", "VROC", "WV", "WAD", "ZZT",
					"ZZT2", };
			addGroup(as5);
			String as6[]= { "Market Studies", "ABI", "ADI", "ADL", "ADLB",
					"ADLD", "ADR", "TRIN", "BT", "HI", "MOSC", "MSI", "O10",
					"OBOS", "STIX", "CVI", "UDR", "UDV", "NHLR", "NHNL", "NHLC", };
			addGroup(as6);
			String as7[]= { "Trend Studies", "AI", "AIO", "CSI", "DMI", "FOSC",
					"HA_DIFF", "LRC", "LRC2", "LRCX", "LRI", "LRS", "LRR",
					"LRT", "MACD", "MACDH", "MACDH2", "PSAR", "PFE", "POSC",
					"QS", "RSQR", "SDC", "SEB", "SEC", "TNBI", "TQI", "TSF",
					"VHF", "ZZ", "ZZ2", "ZZT", "ZZT2", "MA", "EMA", "EMAD",
					"DMA", "DEMA", "TEMA", "EMAR", "TMA", "VFI", "VMA", "WMA","FGPC","FGPT","TTF"};
			addGroup(as7);
			String as8[]= { "Volatility Studies", "ATR", "BB", "CSI", "VMA",
					"RVI", "SD", "SEB", "CV", };
			addGroup(as8);
			String as9[]= { "Momentum Studies", "ASWI", "CMO", "CCI", "CCO",
					"DYMI", "IMI", "LRS", "LRR", "MACD", "MACDH", "MACDH2",
					"MI", "MOM", "PCMI", "POSC", "ROC", "RWI", "RI", "TRI",
					"TRsV", "RMI", "RSI", "RSI2", "RSIX", "RSIR", "SMI", "FS",
					"SS", "SWI", "TRIX", "TRIX2", "UOSC", "WLR", "WAD", };
			addGroup(as9);
			String as10[]= { "Cycle Studies", "DPO", "MSW", };
			addGroup(as10);
			String as11[]= { "Market Strength Studies", "AD", "CMF", "COSC",
					"EMV", "HPI", "KVO", "MFI", "NVI", "OBV", "PVI", "PVT",
					"TVI", "VOSC", "VROC", };
			addGroup(as11);
			String as12[]= { "Support&Resistance Studies", "MAE", "PRB",
					"PROSC", };
			addGroup(as12);
			String as13[]= { "Alpha Studies", "ALPHA", "BETA", "ALPHA2",
					"BETA2", };
			addGroup(as13);
		} else {
			String as4[]= { "Select Studies ...",
					"MA", "EMA", "EMAD", "DMA", "DISP", "BB", "LRC", "LRC2",
					"MAE", "PSAR", "PC", "TSF", "AD", "CCI", "DMI", "MACD",
					"MACDH", "MACDH2", "MOM", "MF", "OBV", "ROC", "RSI",
					"RSI2", "FS", "SS", "WLR", };
			addGroup(as4);
			// In this mode the default group follows the short list.
			if (pub) {
				addDefaultStudies();
			}
		}
		// staticList appends one more group at the very end, in either mode.
		if (staticList) {
			String as14[]= { "Relegence Studies", "RG_HI" };
			addGroup(as14);
		}
	}

	static {
		registry= new Vector();
	}
}
