/*
 * Holds a fixed table of named int constants and nothing else: 276 public static final fields
 * whose values run consecutively from 2130837504 to 2130837779, rising by one per field in the
 * order listed. There are no methods and no mutable state, so other code only reads these names.
 * Java treats each field as a compile-time constant and inlines its value into every class that
 * refers to it, so a changed value reaches callers only after they are recompiled against this
 * class.
 */
package kankan.wheel;

/**
 * Declared final so it cannot be subclassed; with no explicit constructor Java supplies a public
 * no-argument one, but an instance would carry nothing because every member is static.
 */
public final class DrawableIds {
    /**
     * First value of the run. Every later field equals 2130837504 plus its position counted from
     * zero here, so ad_button, the sixth field, is 2130837504 + 5 = 2130837509. Inserting a name
     * anywhere but the end shifts the values of all names after it.
     */
    public static final int account = 2130837504;
    /**
     * Because the values are consecutive, no two fields share one. Any of them can therefore
     * appear together as case labels in a single switch, and a value read back maps to exactly one
     * name.
     */
    public static final int account_button = 2130837505;
    public static final int account_button_basic = 2130837506;
    public static final int account_button_focused = 2130837507;
    public static final int account_button_pressed = 2130837508;
    /**
     * The four ad_button fields take adjacent values 2130837509 through 2130837512, the same shape
     * as the four account_button fields just above (2130837505 through 2130837508).
     */
    public static final int ad_button = 2130837509;
    public static final int ad_button_basic = 2130837510;
    public static final int ad_button_focused = 2130837511;
    public static final int ad_button_pressed = 2130837512;
    public static final int adbanner = 2130837513;
    public static final int android = 2130837514;
    public static final int background = 2130837515;
    /**
     * Names here sort as text, not by their number, so blankscreen74 (2130837524) comes after
     * blankscreen360 (2130837522). Each blankscreenN is immediately followed by blankscreenNimg at
     * one higher value, e.g. 2130837516 and 2130837517.
     */
    public static final int blankscreen100 = 2130837516;
    public static final int blankscreen100img = 2130837517;
    public static final int blankscreen200 = 2130837518;
    public static final int blankscreen200img = 2130837519;
    public static final int blankscreen300 = 2130837520;
    public static final int blankscreen300img = 2130837521;
    public static final int blankscreen360 = 2130837522;
    public static final int blankscreen360img = 2130837523;
    public static final int blankscreen74 = 2130837524;
    public static final int blankscreen74img = 2130837525;
    public static final int browser = 2130837526;
    /**
     * The btn_default names also follow text order, which puts btn_default_disabled_holo_darkold
     * (2130837529) directly after btn_default_disabled_holo_dark (2130837528).
     */
    public static final int btn_default_disabled_focused_holo_dark = 2130837527;
    public static final int btn_default_disabled_holo_dark = 2130837528;
    public static final int btn_default_disabled_holo_darkold = 2130837529;
    public static final int btn_default_focused_holo_dark = 2130837530;
    public static final int btn_default_holo_dark = 2130837531;
    public static final int btn_default_normal_holo_dark = 2130837532;
    public static final int btn_default_pressed_holo_dark = 2130837533;
    public static final int call_contact = 2130837534;
    public static final int camera = 2130837535;
    public static final int cancel = 2130837536;
    /**
     * circle1 through circle20 are in text order, not numeric order. circle2 is 2130837548, after
     * circle19 at 2130837547, so the digit in a name cannot be added to circle1 to get its value.
     * circle42x42 (2130837552) sits between circle4 (2130837551) and circle5 (2130837553).
     */
    public static final int circle1 = 2130837537;
    public static final int circle10 = 2130837538;
    public static final int circle11 = 2130837539;
    public static final int circle12 = 2130837540;
    public static final int circle13 = 2130837541;
    public static final int circle14 = 2130837542;
    public static final int circle15 = 2130837543;
    public static final int circle16 = 2130837544;
    public static final int circle17 = 2130837545;
    public static final int circle18 = 2130837546;
    public static final int circle19 = 2130837547;
    public static final int circle2 = 2130837548;
    public static final int circle20 = 2130837549;
    public static final int circle3 = 2130837550;
    public static final int circle4 = 2130837551;
    public static final int circle42x42 = 2130837552;
    public static final int circle5 = 2130837553;
    public static final int circle6 = 2130837554;
    public static final int circle7 = 2130837555;
    public static final int circle8 = 2130837556;
    public static final int circle9 = 2130837557;
    public static final int clearsearch = 2130837558;
    public static final int close = 2130837559;
    public static final int compass = 2130837560;
    public static final int compasscal = 2130837561;
    public static final int creditcardback = 2130837562;
    public static final int currentloc = 2130837563;
    public static final int deal = 2130837564;
    public static final int dividerblack = 2130837565;
    public static final int divideryellow = 2130837566;
    public static final int downarrow = 2130837567;
    public static final int downbutton = 2130837568;
    public static final int emptystar = 2130837569;
    public static final int emptystar16 = 2130837570;
    /**
     * The expander fields alternate with their _button counterparts, each one higher than the
     * plain name: 2130837571 and 2130837572, then 2130837573 and 2130837574.
     */
    public static final int expander_maximized = 2130837571;
    public static final int expander_maximized_button = 2130837572;
    public static final int expander_minimized = 2130837573;
    public static final int expander_minimized_button = 2130837574;
    public static final int facebook_icon = 2130837575;
    public static final int facebook_icon_small = 2130837576;
    public static final int filmstrip = 2130837577;
    public static final int findme_button = 2130837578;
    public static final int findonmap = 2130837579;
    public static final int flag = 2130837580;
    public static final int framedlogo = 2130837581;
    public static final int framedlogo74 = 2130837582;
    public static final int fullstar = 2130837583;
    public static final int fullstar16 = 2130837584;
    public static final int gallerybutton = 2130837585;
    /**
     * ixsano_background sits between gallerybutton and green_button, out of text order. Its value
     * still simply continues the run at 2130837586, so values follow list position, not name
     * order.
     */
    public static final int ixsano_background = 2130837586;
    public static final int green_button = 2130837587;
    public static final int green_button_basic = 2130837588;
    public static final int green_button_focused = 2130837589;
    public static final int green_button_pressed = 2130837590;
    public static final int green_line_long = 2130837591;
    public static final int green_line_short = 2130837592;
    public static final int gunsight = 2130837593;
    public static final int gunsight_on = 2130837594;
    public static final int halfstar = 2130837595;
    public static final int halfstar16 = 2130837596;
    public static final int header = 2130837597;
    public static final int header_button = 2130837598;
    public static final int header_button_basic = 2130837599;
    public static final int header_button_focused = 2130837600;
    public static final int header_button_pressed = 2130837601;
    public static final int headerbuttondisabled = 2130837602;
    /**
     * The six ic_media fields occupy 2130837603 through 2130837608 in text order, so ic_media_ff
     * comes first and ic_media_rew last.
     */
    public static final int ic_media_ff = 2130837603;
    public static final int ic_media_next = 2130837604;
    public static final int ic_media_pause = 2130837605;
    public static final int ic_media_play = 2130837606;
    public static final int ic_media_previous = 2130837607;
    public static final int ic_media_rew = 2130837608;
    public static final int ic_menu_account_list = 2130837609;
    public static final int ic_menu_home = 2130837610;
    public static final int ic_menu_login = 2130837611;
    public static final int ic_menu_mylocation = 2130837612;
    public static final int ic_menu_mylocation_white = 2130837613;
    public static final int ic_menu_preferences = 2130837614;
    public static final int ic_menu_search = 2130837615;
    public static final int ic_menu_share = 2130837616;
    public static final int ic_menu_upload_video = 2130837617;
    public static final int icon = 2130837618;
    /**
     * For each name that has a _small twin in this block, the _small field is the base value plus
     * one. For example, icon_air is 2130837619 and icon_air_small is 2130837620, and the same
     * holds for bar, carrental, coffeeshop, default, hotel, restaurant, ship and shop.
     */
    public static final int icon_air = 2130837619;
    public static final int icon_air_small = 2130837620;
    public static final int icon_bar = 2130837621;
    public static final int icon_bar_small = 2130837622;
    public static final int icon_camera = 2130837623;
    public static final int icon_camera_disabled = 2130837624;
    public static final int icon_carrental = 2130837625;
    public static final int icon_carrental_small = 2130837626;
    public static final int icon_coffeeshop = 2130837627;
    public static final int icon_coffeeshop_small = 2130837628;
    public static final int icon_default = 2130837629;
    public static final int icon_default_small = 2130837630;
    public static final int icon_hotel = 2130837631;
    public static final int icon_hotel_small = 2130837632;
    public static final int icon_notification = 2130837633;
    public static final int icon_notification_old = 2130837634;
    public static final int icon_restaurant = 2130837635;
    public static final int icon_restaurant_small = 2130837636;
    public static final int icon_search = 2130837637;
    public static final int icon_ship = 2130837638;
    public static final int icon_ship_small = 2130837639;
    public static final int icon_shop = 2130837640;
    public static final int icon_shop_small = 2130837641;
    public static final int icon_videocamera = 2130837642;
    public static final int info = 2130837643;
    public static final int info_small = 2130837644;
    public static final int list_background = 2130837645;
    public static final int loading = 2130837646;
    public static final int login = 2130837647;
    public static final int logo = 2130837648;
    public static final int logout = 2130837649;
    public static final int magnifying_icon = 2130837650;
    public static final int mapcrosshair = 2130837651;
    /**
     * The marker series pairs each markerN with markerNon in text order, so marker10 is 2130837653
     * and marker10on is 2130837654. By the same ordering, marker1on lands at 2130837673, after
     * marker19on, not next to marker1 at 2130837652.
     */
    public static final int marker1 = 2130837652;
    public static final int marker10 = 2130837653;
    public static final int marker10on = 2130837654;
    public static final int marker11 = 2130837655;
    public static final int marker11on = 2130837656;
    public static final int marker12 = 2130837657;
    public static final int marker12on = 2130837658;
    public static final int marker13 = 2130837659;
    public static final int marker13on = 2130837660;
    public static final int marker14 = 2130837661;
    public static final int marker14on = 2130837662;
    public static final int marker15 = 2130837663;
    public static final int marker15on = 2130837664;
    public static final int marker16 = 2130837665;
    public static final int marker16on = 2130837666;
    public static final int marker17 = 2130837667;
    public static final int marker17on = 2130837668;
    public static final int marker18 = 2130837669;
    public static final int marker18on = 2130837670;
    public static final int marker19 = 2130837671;
    public static final int marker19on = 2130837672;
    public static final int marker1on = 2130837673;
    public static final int marker2 = 2130837674;
    public static final int marker20 = 2130837675;
    public static final int marker20on = 2130837676;
    public static final int marker2on = 2130837677;
    public static final int marker3 = 2130837678;
    public static final int marker3on = 2130837679;
    public static final int marker4 = 2130837680;
    public static final int marker4on = 2130837681;
    public static final int marker5 = 2130837682;
    public static final int marker5on = 2130837683;
    public static final int marker6 = 2130837684;
    public static final int marker6on = 2130837685;
    public static final int marker7 = 2130837686;
    public static final int marker7on = 2130837687;
    public static final int marker8 = 2130837688;
    public static final int marker8on = 2130837689;
    public static final int marker9 = 2130837690;
    public static final int marker9on = 2130837691;
    /**
     * marker_plain, marker_plain_old and marker_plain_on take 2130837692, 2130837693 and
     * 2130837694. So the _on variant here is two above its base, not one as in the numbered
     * markers.
     */
    public static final int marker_plain = 2130837692;
    public static final int marker_plain_old = 2130837693;
    public static final int marker_plain_on = 2130837694;
    public static final int markera = 2130837695;
    public static final int markerg = 2130837696;
    public static final int markerv = 2130837697;
    public static final int new_icon = 2130837698;
    public static final int no = 2130837699;
    public static final int notification = 2130837700;
    public static final int notification_old = 2130837701;
    public static final int ok = 2130837702;
    public static final int phonedeal = 2130837703;
    public static final int photoframe = 2130837704;
    public static final int photoframewhite = 2130837705;
    /**
     * pic1 to pic29 follow the same text ordering. pic1 is 2130837706 and pic10 is 2130837707,
     * while pic2 only comes at 2130837717, after pic19.
     */
    public static final int pic1 = 2130837706;
    public static final int pic10 = 2130837707;
    public static final int pic11 = 2130837708;
    public static final int pic12 = 2130837709;
    public static final int pic13 = 2130837710;
    public static final int pic14 = 2130837711;
    public static final int pic15 = 2130837712;
    public static final int pic16 = 2130837713;
    public static final int pic17 = 2130837714;
    public static final int pic18 = 2130837715;
    public static final int pic19 = 2130837716;
    public static final int pic2 = 2130837717;
    public static final int pic20 = 2130837718;
    public static final int pic21 = 2130837719;
    public static final int pic22 = 2130837720;
    public static final int pic23 = 2130837721;
    public static final int pic24 = 2130837722;
    public static final int pic25 = 2130837723;
    public static final int pic26 = 2130837724;
    public static final int pic27 = 2130837725;
    public static final int pic28 = 2130837726;
    public static final int pic29 = 2130837727;
    public static final int pic3 = 2130837728;
    public static final int pic4 = 2130837729;
    public static final int pic5 = 2130837730;
    public static final int pic6 = 2130837731;
    public static final int pic7 = 2130837732;
    public static final int pic8 = 2130837733;
    public static final int pic9 = 2130837734;
    public static final int picture_frame = 2130837735;
    public static final int pin = 2130837736;
    public static final int pointerarrow = 2130837737;
    /**
     * The problemscreen sizes also sort as text, so problemscreen100 (2130837738) precedes
     * problemscreen64 (2130837739) and problemscreen74 (2130837740).
     */
    public static final int problemscreen100 = 2130837738;
    public static final int problemscreen64 = 2130837739;
    public static final int problemscreen74 = 2130837740;
    public static final int processingscreen = 2130837741;
    public static final int radar = 2130837742;
    public static final int rate = 2130837743;
    public static final int rate2 = 2130837744;
    public static final int redbox = 2130837745;
    public static final int rightarrow = 2130837746;
    public static final int roundrect = 2130837747;
    public static final int roundsearch = 2130837748;
    public static final int settings = 2130837749;
    public static final int settings_icon = 2130837750;
    public static final int settings_video = 2130837751;
    public static final int shadow_small = 2130837752;
    public static final int shake_button = 2130837753;
    /**
     * star0 to star5 form the one numbered series whose text order matches numeric order, because
     * every index is a single digit. So star0 + k gives starK for k from 0 to 5; for example star3
     * = 2130837754 + 3 = 2130837757.
     */
    public static final int star0 = 2130837754;
    public static final int star1 = 2130837755;
    public static final int star2 = 2130837756;
    public static final int star3 = 2130837757;
    public static final int star4 = 2130837758;
    public static final int star5 = 2130837759;
    public static final int tour = 2130837760;
    /**
     * The six tour_type fields take adjacent values 2130837761 through 2130837766. In text order,
     * each _blue name sits one below its _red partner, e.g. audio at 2130837761 and 2130837762.
     */
    public static final int tour_type_audio_blue = 2130837761;
    public static final int tour_type_audio_red = 2130837762;
    public static final int tour_type_both_blue = 2130837763;
    public static final int tour_type_both_red = 2130837764;
    public static final int tour_type_video_blue = 2130837765;
    public static final int tour_type_video_red = 2130837766;
    public static final int twitter = 2130837767;
    public static final int up = 2130837768;
    public static final int uparrow = 2130837769;
    public static final int upbutton = 2130837770;
    public static final int viewmag = 2130837771;
    public static final int viewmag22 = 2130837772;
    public static final int warning = 2130837773;
    /**
     * wheel_bg and wheel_val are adjacent at 2130837774 and 2130837775, the last pair of related
     * names before the final few fields.
     */
    public static final int wheel_bg = 2130837774;
    public static final int wheel_val = 2130837775;
    public static final int widget_preview = 2130837776;
    public static final int world_background = 2130837777;
    public static final int xmag = 2130837778;
    /**
     * Last value of the run: 2130837779 = 2130837504 + 275, giving 276 fields in all. It is
     * 16645868 below Integer.MAX_VALUE (2147483647), so values appended after it stay within int
     * range for that many further entries.
     */
    public static final int zoomout = 2130837779;
}
