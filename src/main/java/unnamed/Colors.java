/*
 * Holds the application's color palette as static constants. Most colors are read once, while the
 * class initializes, through lookupColor, which takes an applet parameter by key and parses it
 * with DateUtils.parseColor against a default. GlobalContext's instance and its applet must
 * therefore be available before any code first touches Colors. The series palette and the gray,
 * white, black and red constants at the end are fixed and take no parameter. Because the fields
 * are static final, a changed parameter is not picked up until the class is loaded again.
 */
package unnamed;

import java.awt.Color;

public class Colors {

    /**
     * Sixteen fixed series colors. Color(int) takes the low 24 bits as RGB and makes each color
     * opaque, so the leading zero byte has no effect.
     */
    public static final Color[] seriesColors= {
           new Color(0x000000ff),new Color(0x00ff0000),new Color(0x0000cc00),new Color(0x00ff00ff),
           new Color(0x00cc0000),new Color(0x00ffcc00),new Color(0x000000a0),new Color(0x00008000),
           new Color(0x00a000a0),new Color(0x0000dddd),new Color(0x0000a0a0),new Color(0x00996699),
           new Color(0x00a0a0a0),new Color(0x00a0a000),new Color(0x00666600),new Color(0x00333366)
        };

    /**
     * Each key is matched literally against an applet parameter name, so renaming a key changes
     * which parameter sets that color; the second argument is the fallback handed to parseColor.
     */
    public static final Color chartBackground=lookupColor("chart.bkcolor",new Color(255,255,204));
    public static final Color chartForeground=lookupColor("chart.frcolor",Color.black);
    public static final Color copyrightColor=lookupColor("copyright.color",new Color(85,85,85));
    public static final Color linkColor=lookupColor("link.color",new Color(102,102,153));
    public static final Color agreementColor=lookupColor("agreement.color",Color.black);
    public static final Color agreementHighlightColor=lookupColor("agreement.hcolor",Color.blue);
    public static final Color bannerViewColor=lookupColor("banner.view.color",Color.black);
    public static final Color buttonBackground=lookupColor("button.bkcolor",new Color(255,255,204));
    public static final Color buttonForeground=lookupColor("button.frcolor",Color.black);
    public static final Color buttonShadowColor=lookupColor("button.shadow.color",Color.black);
    public static final Color choiceBackground=lookupColor("choice.bkcolor",new Color(255,255,153));
    public static final Color choiceForeground=lookupColor("choice.frcolor",Color.black);
    public static final Color checkboxBackground=lookupColor("checkbox.bkcolor",new Color(255,255,204));
    public static final Color checkboxForeground=lookupColor("checkbox.frcolor",Color.black);
    public static final Color textFieldBackground=lookupColor("textfield.bkcolor",Color.white);
    public static final Color textFieldForeground=lookupColor("textfield.frcolor",Color.black);
    public static final Color listBackground=lookupColor("list.bkcolor",Color.white);
    public static final Color listForeground=lookupColor("list.frcolor",Color.black);
    public static final Color treeBackground=lookupColor("tree.bkcolor",new Color(204,204,153));
    public static final Color treeForeground=lookupColor("tree.frcolor",Color.black);
    public static final Color quotePanelBackground=lookupColor("quote.panel.bkcolor",new Color(204,204,153));
    public static final Color quotePanelForeground=lookupColor("quote.panel.frcolor",Color.black);
    /**
     * Chart drawing colors for price, live, volume, study, axis, border, message, split and dot
     * and bar marks all share the chart. key prefix.
     */
    public static final Color chartViewColor=lookupColor("chart.view.color",Color.white);
    public static final Color chartPriceColor=lookupColor("chart.price.color",Color.black);
    public static final Color chartPriceUpColor=lookupColor("chart.price.upcolor",new Color(0,51,0));
    public static final Color chartPriceDownColor=lookupColor("chart.price.dncolor",Color.red);
    public static final Color chartLiveUpColor=lookupColor("chart.live.upcolor",Color.green.darker());
    public static final Color chartLiveDownColor=lookupColor("chart.live.dncolor",Color.red);
    /**
     * ChartPane.nextColor skips any series color equal to this one on the volume axis, so changing
     * it changes which series colors that pane can get.
     */
    public static final Color chartVolumeColor=lookupColor("chart.volume.color",Color.blue);
    public static final Color chartVolumeUpColor=lookupColor("chart.volume.upcolor",new Color(0,51,0));
    public static final Color chartVolumeDownColor=lookupColor("chart.volume.dncolor",Color.red);
    public static final Color chartVolumeTitleColor=lookupColor("chart.volume.title.color",Color.black);
    public static final Color chartVolumeMaColor=lookupColor("chart.volume.MAcolor",Color.black);
    public static final Color chartStudyTitleColor=lookupColor("chart.study.title.color",Color.black);
    public static final Color chartStudyLevelColor=lookupColor("chart.study.level.color",Color.red);
    public static final Color chartXAxisColor=lookupColor("chart.xaxis.color",Color.blue);
    public static final Color chartYAxisColor=lookupColor("chart.yaxis.color",Color.red);
    public static final Color chartBorderColor=lookupColor("chart.border.color",Color.black);
    public static final Color chartScaleColor=lookupColor("chart.scale.color",Color.lightGray);
    public static final Color chartDragColor=lookupColor("chart.drag.color",Color.blue);
    public static final Color chartLevelColor=lookupColor("chart.level.color",Color.black);
    public static final Color chartFutureColor=lookupColor("chart.future.color",Color.red.darker());
    public static final Color chartBsfUpColor=lookupColor("chart.bsf.upcolor",Color.green.darker());
    public static final Color chartBsfDownColor=lookupColor("chart.bsf.dncolor",Color.red);
    public static final Color chartSplitColor=lookupColor("chart.split.color",Color.yellow);
    public static final Color chartSplitBorderColor=lookupColor("chart.split.border.color",Color.black);
    public static final Color chartMessageBackground=lookupColor("chart.message.bkcolor",Color.black);
    public static final Color chartMessageForeground=lookupColor("chart.message.frcolor",Color.blue);
    public static final Color chartMessageTextColor=lookupColor("chart.message.text.color",Color.white);
    public static final Color chartPrintingMessageColor=lookupColor("chart.printing.message.color",Color.black);
    public static final Color chartDeprecatedMessageColor=lookupColor("chart.depricated.message.color",Color.black);
    public static final Color chartOtacatGreenDotColor=lookupColor("chart.otacat.green.dot.color",Color.green);
    public static final Color chartOtacatYellowDotColor=lookupColor("chart.otacat.yellow.dot.color",Color.yellow);
    public static final Color chartOtacatBlueDotColor=lookupColor("chart.otacat.blue.dot.color",Color.cyan);
    public static final Color chartOtacatRedDotColor=lookupColor("chart.otacat.red.dot.color",Color.red);
    public static final Color chartOtacatRedBarColor=lookupColor("chart.otacat.red.bar.color",Color.red.darker());
    public static final Color chartOtacatGreenBarColor=lookupColor("chart.otacat.green.bar.color",Color.green.darker().darker());

    /**
     * Colors under the info. prefix are configured apart from the chart. ones.
     */
    public static final Color infoViewColor=lookupColor("info.view.color",Color.white);
    public static final Color infoStatusColor=lookupColor("info.status.color",Color.black);
    public static final Color infoCompanyColor=lookupColor("info.company.color",Color.black);
    public static final Color infoPriceColor=lookupColor("info.price.color",Color.black);
    public static final Color infoPriceUpColor=lookupColor("info.price.upcolor",Color.green.darker());
    public static final Color infoPriceDownColor=lookupColor("info.price.dncolor",Color.red);

    public static final Color drawOvalColor=lookupColor("draw.oval.color",new Color(255,255,102));

    /**
     * Fixed colors that bypass lookupColor. grayColor and silverColor hold the same value, as do
     * whiteColor and plainWhite, yet each is a separate constant.
     */
    public static final Color grayColor=new Color(0xc0c0c0);
    public static final Color navyColor=new Color(0x000066);
    public static final Color whiteColor=Color.white;
    public static final Color plainWhite=Color.white;
    public static final Color redColor=Color.red;

    public static final Color lightGray=new Color(0xe0e0e0);
    public static final Color silverColor=new Color(0xc0c0c0);
    public static final Color mediumGray=new Color(0x808080);
    public static final Color blackColor=Color.black;

    /**
     * Called during static initialization for each configurable color, in declaration order. When
     * Logger.echoToConsole is on, every lookup prints the key, the raw parameter text and the
     * resulting color.
     */
    public final static Color lookupColor(final String key,final Color defaultColor) {

        // Applet.getParameter gives null for a parameter that is not set, and that raw value goes
        // straight to parseColor together with the default.
        final String colorCode=GlobalContext.getInstance().getApplet().getParameter(key);
        final Color color=DateUtils.parseColor(colorCode,defaultColor);

        if (Logger.echoToConsole) {

           Logger.debugPrint(key+"-> "+colorCode+" "+color.toString());
        }
        return color;
    }
}
