/*
 * Holds fixed int identifiers in three nested groups and has no methods, state or call order: four
 * date-and-time ids, nineteen relative-time string ids, and 461 raw entries made up of one dummy
 * name, 459 names taken from time zones, and one zone map. Callers read the fields directly, for
 * example JodaTimeResources.RelativeTimeStrings.num_days_ago. Within each group the values rise by
 * one per field, in the order the names appear. The three groups use ranges that do not overlap,
 * so no two fields in the file share a value.
 */
package net.beldania.android.resources;

/**
 * Serves only as a namespace for the three static nested classes, and final stops it from being
 * subclassed. Each field below is a constant variable, so the compiler copies its value into every
 * class that uses it. A changed value therefore reaches existing callers only after they are
 * recompiled. Reading such a field also does not initialize the holder class.
 */
public final class JodaTimeResources {

    /**
     * Four consecutive values, 2131296304 through 2131296307. This is the highest range in the
     * file, so within this file a value of at least 2131296304 can only be one of these four.
     */
    public static final class DateTimeIds {

        /**
         * Acts as the base of its group, and the other three are this value plus 1, 2 and 3. A
         * slot in a four-entry table is therefore the value minus 2131296304, so relative_time
         * gives slot 3.
         */
        public static final int date_time = 2131296304;
        /**
         * The next two fields are adjacent ints (2131296305 and 2131296306) whose names differ
         * only in their last word. Swapping them at a call site still compiles and runs without
         * error, so the name written at each use is the only guard.
         */
        public static final int preposition_for_date = 2131296305;
        public static final int preposition_for_time = 2131296306;
        /**
         * Closes the group at 2131296307. Java rejects duplicate case labels, so a switch that
         * mixes ids from several groups compiles only while every value in the file stays
         * distinct, as it is now.
         */
        public static final int relative_time = 2131296307;
    }

    /**
     * Nineteen fields with values 2131230720 through 2131230738, in steps of one and in name
     * order. The abbrev_ names come first, then duration_, then in_ and num_. Value order follows
     * spelling, not meaning, so a future-tense id is not next to its past-tense partner.
     */
    public static final class RelativeTimeStrings {

        /**
         * The four abbrev_in_num_ ids sit at offsets 0 to 3 from 2131230720, in the order days,
         * hours, minutes, seconds. The unabbreviated in_num_ block repeats that order at offsets
         * 11 to 14, so matching units are 11 apart; for example, abbrev_in_num_hours is 2131230721
         * and in_num_hours is 2131230732. This holds only because both blocks sort the unit words
         * the same way.
         */
        public static final int abbrev_in_num_days = 2131230720;
        public static final int abbrev_in_num_hours = 2131230721;
        public static final int abbrev_in_num_minutes = 2131230722;
        public static final int abbrev_in_num_seconds = 2131230723;
        /**
         * The abbrev_num_*_ago ids take offsets 4 to 7, and the full num_*_ago ids take offsets 15
         * to 18, so these are also 11 apart: abbrev_num_days_ago is 2131230724 and num_days_ago is
         * 2131230735. Inside each block the future form of a unit is 4 below its past form, for
         * example 2131230720 compared with 2131230724.
         */
        public static final int abbrev_num_days_ago = 2131230724;
        public static final int abbrev_num_hours_ago = 2131230725;
        public static final int abbrev_num_minutes_ago = 2131230726;
        public static final int abbrev_num_seconds_ago = 2131230727;
        /**
         * The duration_ ids cover only hours, minutes and seconds, with no days entry, at offsets
         * 8 to 10. Any lookup keyed by unit must handle days without this group. These three
         * fields also sit between the abbreviated and full blocks, which is why the distance
         * between those blocks is 4 + 4 + 3 = 11 and not 8.
         */
        public static final int duration_hours = 2131230728;
        public static final int duration_minutes = 2131230729;
        public static final int duration_seconds = 2131230730;
        /**
         * Starts the full future-tense block at 2131230731. The gap to num_days_ago at 2131230735
         * is 4, the same as the gap from abbrev_in_num_days (2131230720) to abbrev_num_days_ago
         * (2131230724).
         */
        public static final int in_num_days = 2131230731;
        public static final int in_num_hours = 2131230732;
        public static final int in_num_minutes = 2131230733;
        public static final int in_num_seconds = 2131230734;
        /**
         * The num_*_ago block ends the group with num_seconds_ago at 2131230738. A value v belongs
         * to this group exactly when 2131230720 ≤ v ≤ 2131230738, and that range lies between the
         * other two groups.
         */
        public static final int num_days_ago = 2131230735;
        public static final int num_hours_ago = 2131230736;
        public static final int num_minutes_ago = 2131230737;
        public static final int num_seconds_ago = 2131230738;
    }

    /**
     * Holds 461 fields with values 2131165184 through 2131165644, each one more than the field
     * before it, sorted by name. An underscore sorts before any letter. This is the lowest range
     * in the file, and a field's position in the list equals its value minus 2131165184.
     */
    public static final class TimeZoneRawResources {

        /**
         * This name sorts before every __tzdata_ name because 'j' comes before 't', so it takes
         * the base value 2131165184. Every entry named after a zone lies strictly above it; for
         * example, __tzdata_africa_abidjan is the base plus 1. A range test that wants only the
         * __tzdata_ entries must therefore start at 2131165185.
         */
        public static final int __joda_time_dummy_resource = 2131165184;
        /**
         * The africa_ block holds 53 entries, 2131165185 through 2131165237. Placement follows
         * spelling alone, so africa_timbuktu falls between africa_sao_tome and africa_tripoli.
         */
        public static final int __tzdata_africa_abidjan = 2131165185;
        public static final int __tzdata_africa_accra = 2131165186;
        public static final int __tzdata_africa_addis_ababa = 2131165187;
        public static final int __tzdata_africa_algiers = 2131165188;
        public static final int __tzdata_africa_asmara = 2131165189;
        public static final int __tzdata_africa_bamako = 2131165190;
        public static final int __tzdata_africa_bangui = 2131165191;
        public static final int __tzdata_africa_banjul = 2131165192;
        public static final int __tzdata_africa_bissau = 2131165193;
        public static final int __tzdata_africa_blantyre = 2131165194;
        public static final int __tzdata_africa_brazzaville = 2131165195;
        public static final int __tzdata_africa_bujumbura = 2131165196;
        public static final int __tzdata_africa_cairo = 2131165197;
        public static final int __tzdata_africa_casablanca = 2131165198;
        public static final int __tzdata_africa_ceuta = 2131165199;
        public static final int __tzdata_africa_conakry = 2131165200;
        public static final int __tzdata_africa_dakar = 2131165201;
        public static final int __tzdata_africa_dar_es_salaam = 2131165202;
        public static final int __tzdata_africa_djibouti = 2131165203;
        public static final int __tzdata_africa_douala = 2131165204;
        public static final int __tzdata_africa_el_aaiun = 2131165205;
        public static final int __tzdata_africa_freetown = 2131165206;
        public static final int __tzdata_africa_gaborone = 2131165207;
        public static final int __tzdata_africa_harare = 2131165208;
        public static final int __tzdata_africa_johannesburg = 2131165209;
        public static final int __tzdata_africa_juba = 2131165210;
        public static final int __tzdata_africa_kampala = 2131165211;
        public static final int __tzdata_africa_khartoum = 2131165212;
        public static final int __tzdata_africa_kigali = 2131165213;
        public static final int __tzdata_africa_kinshasa = 2131165214;
        public static final int __tzdata_africa_lagos = 2131165215;
        public static final int __tzdata_africa_libreville = 2131165216;
        public static final int __tzdata_africa_lome = 2131165217;
        public static final int __tzdata_africa_luanda = 2131165218;
        public static final int __tzdata_africa_lubumbashi = 2131165219;
        public static final int __tzdata_africa_lusaka = 2131165220;
        public static final int __tzdata_africa_malabo = 2131165221;
        public static final int __tzdata_africa_maputo = 2131165222;
        public static final int __tzdata_africa_maseru = 2131165223;
        public static final int __tzdata_africa_mbabane = 2131165224;
        public static final int __tzdata_africa_mogadishu = 2131165225;
        public static final int __tzdata_africa_monrovia = 2131165226;
        public static final int __tzdata_africa_nairobi = 2131165227;
        public static final int __tzdata_africa_ndjamena = 2131165228;
        public static final int __tzdata_africa_niamey = 2131165229;
        public static final int __tzdata_africa_nouakchott = 2131165230;
        public static final int __tzdata_africa_ouagadougou = 2131165231;
        public static final int __tzdata_africa_porto_novo = 2131165232;
        public static final int __tzdata_africa_sao_tome = 2131165233;
        public static final int __tzdata_africa_timbuktu = 2131165234;
        public static final int __tzdata_africa_tripoli = 2131165235;
        public static final int __tzdata_africa_tunis = 2131165236;
        public static final int __tzdata_africa_windhoek = 2131165237;
        /**
         * The america_ block holds 147 entries, 2131165238 through 2131165384. Nested groups such
         * as argentina_, indiana_, kentucky_ and north_dakota_ are flattened into the same name
         * run and sorted with their neighbours.
         */
        public static final int __tzdata_america_adak = 2131165238;
        public static final int __tzdata_america_anchorage = 2131165239;
        public static final int __tzdata_america_anguilla = 2131165240;
        public static final int __tzdata_america_antigua = 2131165241;
        public static final int __tzdata_america_araguaina = 2131165242;
        /**
         * The thirteen argentina_ entries run from 2131165243 to 2131165255. Because they sort as
         * "argentina_…", they fall between america_araguaina and america_aruba, not at the end of
         * the block.
         */
        public static final int __tzdata_america_argentina_buenos_aires = 2131165243;
        public static final int __tzdata_america_argentina_catamarca = 2131165244;
        public static final int __tzdata_america_argentina_comodrivadavia = 2131165245;
        public static final int __tzdata_america_argentina_cordoba = 2131165246;
        public static final int __tzdata_america_argentina_jujuy = 2131165247;
        public static final int __tzdata_america_argentina_la_rioja = 2131165248;
        public static final int __tzdata_america_argentina_mendoza = 2131165249;
        public static final int __tzdata_america_argentina_rio_gallegos = 2131165250;
        public static final int __tzdata_america_argentina_salta = 2131165251;
        public static final int __tzdata_america_argentina_san_juan = 2131165252;
        public static final int __tzdata_america_argentina_san_luis = 2131165253;
        public static final int __tzdata_america_argentina_tucuman = 2131165254;
        public static final int __tzdata_america_argentina_ushuaia = 2131165255;
        public static final int __tzdata_america_aruba = 2131165256;
        public static final int __tzdata_america_asuncion = 2131165257;
        public static final int __tzdata_america_atikokan = 2131165258;
        public static final int __tzdata_america_bahia = 2131165259;
        public static final int __tzdata_america_bahia_banderas = 2131165260;
        public static final int __tzdata_america_barbados = 2131165261;
        public static final int __tzdata_america_belem = 2131165262;
        public static final int __tzdata_america_belize = 2131165263;
        public static final int __tzdata_america_blanc_sablon = 2131165264;
        public static final int __tzdata_america_boa_vista = 2131165265;
        public static final int __tzdata_america_bogota = 2131165266;
        public static final int __tzdata_america_boise = 2131165267;
        public static final int __tzdata_america_cambridge_bay = 2131165268;
        public static final int __tzdata_america_campo_grande = 2131165269;
        public static final int __tzdata_america_cancun = 2131165270;
        public static final int __tzdata_america_caracas = 2131165271;
        public static final int __tzdata_america_cayenne = 2131165272;
        public static final int __tzdata_america_cayman = 2131165273;
        public static final int __tzdata_america_chicago = 2131165274;
        public static final int __tzdata_america_chihuahua = 2131165275;
        public static final int __tzdata_america_coral_harbour = 2131165276;
        public static final int __tzdata_america_costa_rica = 2131165277;
        public static final int __tzdata_america_creston = 2131165278;
        public static final int __tzdata_america_cuiaba = 2131165279;
        public static final int __tzdata_america_curacao = 2131165280;
        public static final int __tzdata_america_danmarkshavn = 2131165281;
        public static final int __tzdata_america_dawson = 2131165282;
        public static final int __tzdata_america_dawson_creek = 2131165283;
        public static final int __tzdata_america_denver = 2131165284;
        public static final int __tzdata_america_detroit = 2131165285;
        public static final int __tzdata_america_dominica = 2131165286;
        public static final int __tzdata_america_edmonton = 2131165287;
        public static final int __tzdata_america_eirunepe = 2131165288;
        public static final int __tzdata_america_el_salvador = 2131165289;
        public static final int __tzdata_america_ensenada = 2131165290;
        public static final int __tzdata_america_fortaleza = 2131165291;
        public static final int __tzdata_america_glace_bay = 2131165292;
        public static final int __tzdata_america_godthab = 2131165293;
        public static final int __tzdata_america_goose_bay = 2131165294;
        public static final int __tzdata_america_grand_turk = 2131165295;
        public static final int __tzdata_america_grenada = 2131165296;
        public static final int __tzdata_america_guadeloupe = 2131165297;
        public static final int __tzdata_america_guatemala = 2131165298;
        public static final int __tzdata_america_guayaquil = 2131165299;
        public static final int __tzdata_america_guyana = 2131165300;
        public static final int __tzdata_america_halifax = 2131165301;
        public static final int __tzdata_america_havana = 2131165302;
        public static final int __tzdata_america_hermosillo = 2131165303;
        /**
         * The eight indiana_ entries run from 2131165304 to 2131165311, directly after
         * america_hermosillo and before america_inuvik.
         */
        public static final int __tzdata_america_indiana_indianapolis = 2131165304;
        public static final int __tzdata_america_indiana_knox = 2131165305;
        public static final int __tzdata_america_indiana_marengo = 2131165306;
        public static final int __tzdata_america_indiana_petersburg = 2131165307;
        public static final int __tzdata_america_indiana_tell_city = 2131165308;
        public static final int __tzdata_america_indiana_vevay = 2131165309;
        public static final int __tzdata_america_indiana_vincennes = 2131165310;
        public static final int __tzdata_america_indiana_winamac = 2131165311;
        public static final int __tzdata_america_inuvik = 2131165312;
        public static final int __tzdata_america_iqaluit = 2131165313;
        public static final int __tzdata_america_jamaica = 2131165314;
        public static final int __tzdata_america_juneau = 2131165315;
        public static final int __tzdata_america_kentucky_louisville = 2131165316;
        public static final int __tzdata_america_kentucky_monticello = 2131165317;
        public static final int __tzdata_america_la_paz = 2131165318;
        public static final int __tzdata_america_lima = 2131165319;
        public static final int __tzdata_america_los_angeles = 2131165320;
        public static final int __tzdata_america_maceio = 2131165321;
        public static final int __tzdata_america_managua = 2131165322;
        public static final int __tzdata_america_manaus = 2131165323;
        public static final int __tzdata_america_martinique = 2131165324;
        public static final int __tzdata_america_matamoros = 2131165325;
        public static final int __tzdata_america_mazatlan = 2131165326;
        public static final int __tzdata_america_menominee = 2131165327;
        public static final int __tzdata_america_merida = 2131165328;
        public static final int __tzdata_america_metlakatla = 2131165329;
        public static final int __tzdata_america_mexico_city = 2131165330;
        public static final int __tzdata_america_miquelon = 2131165331;
        public static final int __tzdata_america_moncton = 2131165332;
        public static final int __tzdata_america_monterrey = 2131165333;
        public static final int __tzdata_america_montevideo = 2131165334;
        public static final int __tzdata_america_montreal = 2131165335;
        public static final int __tzdata_america_montserrat = 2131165336;
        public static final int __tzdata_america_nassau = 2131165337;
        public static final int __tzdata_america_new_york = 2131165338;
        public static final int __tzdata_america_nipigon = 2131165339;
        public static final int __tzdata_america_nome = 2131165340;
        public static final int __tzdata_america_noronha = 2131165341;
        public static final int __tzdata_america_north_dakota_beulah = 2131165342;
        public static final int __tzdata_america_north_dakota_center = 2131165343;
        public static final int __tzdata_america_north_dakota_new_salem = 2131165344;
        public static final int __tzdata_america_ojinaga = 2131165345;
        public static final int __tzdata_america_panama = 2131165346;
        public static final int __tzdata_america_pangnirtung = 2131165347;
        public static final int __tzdata_america_paramaribo = 2131165348;
        public static final int __tzdata_america_phoenix = 2131165349;
        public static final int __tzdata_america_port_au_prince = 2131165350;
        public static final int __tzdata_america_port_of_spain = 2131165351;
        public static final int __tzdata_america_porto_velho = 2131165352;
        public static final int __tzdata_america_puerto_rico = 2131165353;
        public static final int __tzdata_america_rainy_river = 2131165354;
        public static final int __tzdata_america_rankin_inlet = 2131165355;
        public static final int __tzdata_america_recife = 2131165356;
        public static final int __tzdata_america_regina = 2131165357;
        public static final int __tzdata_america_resolute = 2131165358;
        public static final int __tzdata_america_rio_branco = 2131165359;
        public static final int __tzdata_america_rosario = 2131165360;
        public static final int __tzdata_america_santa_isabel = 2131165361;
        public static final int __tzdata_america_santarem = 2131165362;
        public static final int __tzdata_america_santiago = 2131165363;
        public static final int __tzdata_america_santo_domingo = 2131165364;
        public static final int __tzdata_america_sao_paulo = 2131165365;
        public static final int __tzdata_america_scoresbysund = 2131165366;
        public static final int __tzdata_america_sitka = 2131165367;
        public static final int __tzdata_america_st_johns = 2131165368;
        public static final int __tzdata_america_st_kitts = 2131165369;
        public static final int __tzdata_america_st_lucia = 2131165370;
        public static final int __tzdata_america_st_thomas = 2131165371;
        public static final int __tzdata_america_st_vincent = 2131165372;
        public static final int __tzdata_america_swift_current = 2131165373;
        public static final int __tzdata_america_tegucigalpa = 2131165374;
        public static final int __tzdata_america_thule = 2131165375;
        public static final int __tzdata_america_thunder_bay = 2131165376;
        public static final int __tzdata_america_tijuana = 2131165377;
        public static final int __tzdata_america_toronto = 2131165378;
        public static final int __tzdata_america_tortola = 2131165379;
        public static final int __tzdata_america_vancouver = 2131165380;
        public static final int __tzdata_america_whitehorse = 2131165381;
        public static final int __tzdata_america_winnipeg = 2131165382;
        public static final int __tzdata_america_yakutat = 2131165383;
        public static final int __tzdata_america_yellowknife = 2131165384;
        /**
         * The antarctica_ block holds 11 entries, 2131165385 through 2131165395. It follows
         * america_ because "am" sorts before "an".
         */
        public static final int __tzdata_antarctica_casey = 2131165385;
        public static final int __tzdata_antarctica_davis = 2131165386;
        public static final int __tzdata_antarctica_dumontdurville = 2131165387;
        public static final int __tzdata_antarctica_macquarie = 2131165388;
        public static final int __tzdata_antarctica_mawson = 2131165389;
        public static final int __tzdata_antarctica_mcmurdo = 2131165390;
        public static final int __tzdata_antarctica_palmer = 2131165391;
        public static final int __tzdata_antarctica_rothera = 2131165392;
        public static final int __tzdata_antarctica_syowa = 2131165393;
        public static final int __tzdata_antarctica_troll = 2131165394;
        public static final int __tzdata_antarctica_vostok = 2131165395;
        /**
         * The asia_ block holds 83 entries, 2131165396 through 2131165478. It sits before
         * atlantic_ because "as" sorts before "at".
         */
        public static final int __tzdata_asia_aden = 2131165396;
        public static final int __tzdata_asia_almaty = 2131165397;
        public static final int __tzdata_asia_amman = 2131165398;
        public static final int __tzdata_asia_anadyr = 2131165399;
        public static final int __tzdata_asia_aqtau = 2131165400;
        public static final int __tzdata_asia_aqtobe = 2131165401;
        public static final int __tzdata_asia_ashgabat = 2131165402;
        public static final int __tzdata_asia_baghdad = 2131165403;
        public static final int __tzdata_asia_bahrain = 2131165404;
        public static final int __tzdata_asia_baku = 2131165405;
        public static final int __tzdata_asia_bangkok = 2131165406;
        public static final int __tzdata_asia_beirut = 2131165407;
        public static final int __tzdata_asia_bishkek = 2131165408;
        public static final int __tzdata_asia_brunei = 2131165409;
        public static final int __tzdata_asia_chita = 2131165410;
        public static final int __tzdata_asia_choibalsan = 2131165411;
        public static final int __tzdata_asia_chongqing = 2131165412;
        public static final int __tzdata_asia_colombo = 2131165413;
        public static final int __tzdata_asia_damascus = 2131165414;
        public static final int __tzdata_asia_dhaka = 2131165415;
        public static final int __tzdata_asia_dili = 2131165416;
        public static final int __tzdata_asia_dubai = 2131165417;
        public static final int __tzdata_asia_dushanbe = 2131165418;
        public static final int __tzdata_asia_gaza = 2131165419;
        public static final int __tzdata_asia_hanoi = 2131165420;
        public static final int __tzdata_asia_harbin = 2131165421;
        public static final int __tzdata_asia_hebron = 2131165422;
        public static final int __tzdata_asia_ho_chi_minh = 2131165423;
        public static final int __tzdata_asia_hong_kong = 2131165424;
        public static final int __tzdata_asia_hovd = 2131165425;
        public static final int __tzdata_asia_irkutsk = 2131165426;
        public static final int __tzdata_asia_jakarta = 2131165427;
        public static final int __tzdata_asia_jayapura = 2131165428;
        public static final int __tzdata_asia_jerusalem = 2131165429;
        public static final int __tzdata_asia_kabul = 2131165430;
        public static final int __tzdata_asia_kamchatka = 2131165431;
        public static final int __tzdata_asia_karachi = 2131165432;
        public static final int __tzdata_asia_kashgar = 2131165433;
        public static final int __tzdata_asia_kathmandu = 2131165434;
        public static final int __tzdata_asia_khandyga = 2131165435;
        public static final int __tzdata_asia_kolkata = 2131165436;
        public static final int __tzdata_asia_krasnoyarsk = 2131165437;
        public static final int __tzdata_asia_kuala_lumpur = 2131165438;
        public static final int __tzdata_asia_kuching = 2131165439;
        public static final int __tzdata_asia_kuwait = 2131165440;
        public static final int __tzdata_asia_macau = 2131165441;
        public static final int __tzdata_asia_magadan = 2131165442;
        public static final int __tzdata_asia_makassar = 2131165443;
        public static final int __tzdata_asia_manila = 2131165444;
        public static final int __tzdata_asia_muscat = 2131165445;
        public static final int __tzdata_asia_nicosia = 2131165446;
        public static final int __tzdata_asia_novokuznetsk = 2131165447;
        public static final int __tzdata_asia_novosibirsk = 2131165448;
        public static final int __tzdata_asia_omsk = 2131165449;
        public static final int __tzdata_asia_oral = 2131165450;
        public static final int __tzdata_asia_phnom_penh = 2131165451;
        public static final int __tzdata_asia_pontianak = 2131165452;
        public static final int __tzdata_asia_pyongyang = 2131165453;
        public static final int __tzdata_asia_qatar = 2131165454;
        public static final int __tzdata_asia_qyzylorda = 2131165455;
        public static final int __tzdata_asia_rangoon = 2131165456;
        public static final int __tzdata_asia_riyadh = 2131165457;
        public static final int __tzdata_asia_sakhalin = 2131165458;
        public static final int __tzdata_asia_samarkand = 2131165459;
        public static final int __tzdata_asia_seoul = 2131165460;
        public static final int __tzdata_asia_shanghai = 2131165461;
        public static final int __tzdata_asia_singapore = 2131165462;
        public static final int __tzdata_asia_srednekolymsk = 2131165463;
        public static final int __tzdata_asia_taipei = 2131165464;
        public static final int __tzdata_asia_tashkent = 2131165465;
        public static final int __tzdata_asia_tbilisi = 2131165466;
        public static final int __tzdata_asia_tehran = 2131165467;
        public static final int __tzdata_asia_tel_aviv = 2131165468;
        public static final int __tzdata_asia_thimphu = 2131165469;
        public static final int __tzdata_asia_tokyo = 2131165470;
        public static final int __tzdata_asia_ulaanbaatar = 2131165471;
        public static final int __tzdata_asia_urumqi = 2131165472;
        public static final int __tzdata_asia_ust_nera = 2131165473;
        public static final int __tzdata_asia_vientiane = 2131165474;
        public static final int __tzdata_asia_vladivostok = 2131165475;
        public static final int __tzdata_asia_yakutsk = 2131165476;
        public static final int __tzdata_asia_yekaterinburg = 2131165477;
        public static final int __tzdata_asia_yerevan = 2131165478;
        /**
         * The atlantic_ block holds 11 entries, 2131165479 through 2131165489.
         */
        public static final int __tzdata_atlantic_azores = 2131165479;
        public static final int __tzdata_atlantic_bermuda = 2131165480;
        public static final int __tzdata_atlantic_canary = 2131165481;
        public static final int __tzdata_atlantic_cape_verde = 2131165482;
        public static final int __tzdata_atlantic_faroe = 2131165483;
        public static final int __tzdata_atlantic_jan_mayen = 2131165484;
        public static final int __tzdata_atlantic_madeira = 2131165485;
        public static final int __tzdata_atlantic_reykjavik = 2131165486;
        public static final int __tzdata_atlantic_south_georgia = 2131165487;
        public static final int __tzdata_atlantic_st_helena = 2131165488;
        public static final int __tzdata_atlantic_stanley = 2131165489;
        /**
         * The australia_ block holds 12 entries, 2131165490 through 2131165501. It follows
         * atlantic_ because "at" sorts before "au".
         */
        public static final int __tzdata_australia_adelaide = 2131165490;
        public static final int __tzdata_australia_brisbane = 2131165491;
        public static final int __tzdata_australia_broken_hill = 2131165492;
        public static final int __tzdata_australia_currie = 2131165493;
        public static final int __tzdata_australia_darwin = 2131165494;
        public static final int __tzdata_australia_eucla = 2131165495;
        public static final int __tzdata_australia_hobart = 2131165496;
        public static final int __tzdata_australia_lindeman = 2131165497;
        public static final int __tzdata_australia_lord_howe = 2131165498;
        public static final int __tzdata_australia_melbourne = 2131165499;
        public static final int __tzdata_australia_perth = 2131165500;
        public static final int __tzdata_australia_sydney = 2131165501;
        /**
         * Five names with no region prefix (cet, cst6cdt, eet, est, est5edt) sit here, 2131165502
         * through 2131165506. The others without a prefix (hst, met, mst, mst7mdt, pst8pdt, wet)
         * are scattered further down by spelling, so these names do not form one contiguous range.
         */
        public static final int __tzdata_cet = 2131165502;
        public static final int __tzdata_cst6cdt = 2131165503;
        public static final int __tzdata_eet = 2131165504;
        public static final int __tzdata_est = 2131165505;
        public static final int __tzdata_est5edt = 2131165506;
        /**
         * The etc_ block holds 29 entries, 2131165507 through 2131165535: etc_gmt, fourteen
         * etc_gmt_ names, twelve etc_gmtplus names, etc_uct and etc_utc.
         */
        public static final int __tzdata_etc_gmt = 2131165507;
        /**
         * Numeric suffixes sort as text, in the order 1, 10 to 14, then 2 to 9. So etc_gmt_10
         * (2131165509) is lower than etc_gmt_2 (2131165514), and an id cannot be found by adding
         * the suffix to a base value.
         */
        public static final int __tzdata_etc_gmt_1 = 2131165508;
        public static final int __tzdata_etc_gmt_10 = 2131165509;
        public static final int __tzdata_etc_gmt_11 = 2131165510;
        public static final int __tzdata_etc_gmt_12 = 2131165511;
        public static final int __tzdata_etc_gmt_13 = 2131165512;
        public static final int __tzdata_etc_gmt_14 = 2131165513;
        public static final int __tzdata_etc_gmt_2 = 2131165514;
        public static final int __tzdata_etc_gmt_3 = 2131165515;
        public static final int __tzdata_etc_gmt_4 = 2131165516;
        public static final int __tzdata_etc_gmt_5 = 2131165517;
        public static final int __tzdata_etc_gmt_6 = 2131165518;
        public static final int __tzdata_etc_gmt_7 = 2131165519;
        public static final int __tzdata_etc_gmt_8 = 2131165520;
        public static final int __tzdata_etc_gmt_9 = 2131165521;
        /**
         * The gmtplus run has twelve entries, 2131165522 through 2131165533, with no 13 or 14. It
         * follows etc_gmt_9 because '_' sorts before 'p'. The same text order applies here:
         * gmtplus10 is 2131165523 and gmtplus2 is 2131165526.
         */
        public static final int __tzdata_etc_gmtplus1 = 2131165522;
        public static final int __tzdata_etc_gmtplus10 = 2131165523;
        public static final int __tzdata_etc_gmtplus11 = 2131165524;
        public static final int __tzdata_etc_gmtplus12 = 2131165525;
        public static final int __tzdata_etc_gmtplus2 = 2131165526;
        public static final int __tzdata_etc_gmtplus3 = 2131165527;
        public static final int __tzdata_etc_gmtplus4 = 2131165528;
        public static final int __tzdata_etc_gmtplus5 = 2131165529;
        public static final int __tzdata_etc_gmtplus6 = 2131165530;
        public static final int __tzdata_etc_gmtplus7 = 2131165531;
        public static final int __tzdata_etc_gmtplus8 = 2131165532;
        public static final int __tzdata_etc_gmtplus9 = 2131165533;
        /**
         * The next two fields are adjacent, distinct values (2131165534 and 2131165535) whose
         * names differ only by two swapped letters. Both are plain ints, so confusing them at a
         * call site fails silently.
         */
        public static final int __tzdata_etc_uct = 2131165534;
        public static final int __tzdata_etc_utc = 2131165535;
        /**
         * The europe_ block holds 52 entries, 2131165536 through 2131165587.
         */
        public static final int __tzdata_europe_amsterdam = 2131165536;
        public static final int __tzdata_europe_andorra = 2131165537;
        public static final int __tzdata_europe_athens = 2131165538;
        public static final int __tzdata_europe_belfast = 2131165539;
        public static final int __tzdata_europe_belgrade = 2131165540;
        public static final int __tzdata_europe_berlin = 2131165541;
        public static final int __tzdata_europe_brussels = 2131165542;
        public static final int __tzdata_europe_bucharest = 2131165543;
        public static final int __tzdata_europe_budapest = 2131165544;
        public static final int __tzdata_europe_chisinau = 2131165545;
        public static final int __tzdata_europe_copenhagen = 2131165546;
        public static final int __tzdata_europe_dublin = 2131165547;
        public static final int __tzdata_europe_gibraltar = 2131165548;
        public static final int __tzdata_europe_guernsey = 2131165549;
        public static final int __tzdata_europe_helsinki = 2131165550;
        public static final int __tzdata_europe_isle_of_man = 2131165551;
        public static final int __tzdata_europe_istanbul = 2131165552;
        public static final int __tzdata_europe_jersey = 2131165553;
        public static final int __tzdata_europe_kaliningrad = 2131165554;
        public static final int __tzdata_europe_kiev = 2131165555;
        public static final int __tzdata_europe_lisbon = 2131165556;
        public static final int __tzdata_europe_ljubljana = 2131165557;
        public static final int __tzdata_europe_london = 2131165558;
        public static final int __tzdata_europe_luxembourg = 2131165559;
        public static final int __tzdata_europe_madrid = 2131165560;
        public static final int __tzdata_europe_malta = 2131165561;
        public static final int __tzdata_europe_minsk = 2131165562;
        public static final int __tzdata_europe_monaco = 2131165563;
        public static final int __tzdata_europe_moscow = 2131165564;
        public static final int __tzdata_europe_oslo = 2131165565;
        public static final int __tzdata_europe_paris = 2131165566;
        public static final int __tzdata_europe_prague = 2131165567;
        public static final int __tzdata_europe_riga = 2131165568;
        public static final int __tzdata_europe_rome = 2131165569;
        public static final int __tzdata_europe_samara = 2131165570;
        public static final int __tzdata_europe_sarajevo = 2131165571;
        public static final int __tzdata_europe_simferopol = 2131165572;
        public static final int __tzdata_europe_skopje = 2131165573;
        public static final int __tzdata_europe_sofia = 2131165574;
        public static final int __tzdata_europe_stockholm = 2131165575;
        public static final int __tzdata_europe_tallinn = 2131165576;
        public static final int __tzdata_europe_tirane = 2131165577;
        public static final int __tzdata_europe_tiraspol = 2131165578;
        public static final int __tzdata_europe_uzhgorod = 2131165579;
        public static final int __tzdata_europe_vaduz = 2131165580;
        public static final int __tzdata_europe_vienna = 2131165581;
        public static final int __tzdata_europe_vilnius = 2131165582;
        public static final int __tzdata_europe_volgograd = 2131165583;
        public static final int __tzdata_europe_warsaw = 2131165584;
        public static final int __tzdata_europe_zagreb = 2131165585;
        public static final int __tzdata_europe_zaporozhye = 2131165586;
        public static final int __tzdata_europe_zurich = 2131165587;
        /**
         * This is a single name without a prefix, at 2131165588. It sorts between the europe_ and
         * indian_ blocks.
         */
        public static final int __tzdata_hst = 2131165588;
        /**
         * The indian_ block holds 11 entries, 2131165589 through 2131165599.
         */
        public static final int __tzdata_indian_antananarivo = 2131165589;
        public static final int __tzdata_indian_chagos = 2131165590;
        public static final int __tzdata_indian_christmas = 2131165591;
        public static final int __tzdata_indian_cocos = 2131165592;
        public static final int __tzdata_indian_comoro = 2131165593;
        public static final int __tzdata_indian_kerguelen = 2131165594;
        public static final int __tzdata_indian_mahe = 2131165595;
        public static final int __tzdata_indian_maldives = 2131165596;
        public static final int __tzdata_indian_mauritius = 2131165597;
        public static final int __tzdata_indian_mayotte = 2131165598;
        public static final int __tzdata_indian_reunion = 2131165599;
        /**
         * Three names without a prefix (met, mst, mst7mdt) take 2131165600 through 2131165602,
         * ahead of pacific_.
         */
        public static final int __tzdata_met = 2131165600;
        public static final int __tzdata_mst = 2131165601;
        public static final int __tzdata_mst7mdt = 2131165602;
        /**
         * The pacific_ block holds 39 entries, 2131165603 through 2131165641.
         */
        public static final int __tzdata_pacific_apia = 2131165603;
        public static final int __tzdata_pacific_auckland = 2131165604;
        public static final int __tzdata_pacific_bougainville = 2131165605;
        public static final int __tzdata_pacific_chatham = 2131165606;
        public static final int __tzdata_pacific_chuuk = 2131165607;
        public static final int __tzdata_pacific_easter = 2131165608;
        public static final int __tzdata_pacific_efate = 2131165609;
        public static final int __tzdata_pacific_enderbury = 2131165610;
        public static final int __tzdata_pacific_fakaofo = 2131165611;
        public static final int __tzdata_pacific_fiji = 2131165612;
        public static final int __tzdata_pacific_funafuti = 2131165613;
        public static final int __tzdata_pacific_galapagos = 2131165614;
        public static final int __tzdata_pacific_gambier = 2131165615;
        public static final int __tzdata_pacific_guadalcanal = 2131165616;
        public static final int __tzdata_pacific_guam = 2131165617;
        public static final int __tzdata_pacific_honolulu = 2131165618;
        public static final int __tzdata_pacific_johnston = 2131165619;
        public static final int __tzdata_pacific_kiritimati = 2131165620;
        public static final int __tzdata_pacific_kosrae = 2131165621;
        public static final int __tzdata_pacific_kwajalein = 2131165622;
        public static final int __tzdata_pacific_majuro = 2131165623;
        public static final int __tzdata_pacific_marquesas = 2131165624;
        public static final int __tzdata_pacific_midway = 2131165625;
        public static final int __tzdata_pacific_nauru = 2131165626;
        public static final int __tzdata_pacific_niue = 2131165627;
        public static final int __tzdata_pacific_norfolk = 2131165628;
        public static final int __tzdata_pacific_noumea = 2131165629;
        public static final int __tzdata_pacific_pago_pago = 2131165630;
        public static final int __tzdata_pacific_palau = 2131165631;
        public static final int __tzdata_pacific_pitcairn = 2131165632;
        public static final int __tzdata_pacific_pohnpei = 2131165633;
        public static final int __tzdata_pacific_port_moresby = 2131165634;
        public static final int __tzdata_pacific_rarotonga = 2131165635;
        public static final int __tzdata_pacific_saipan = 2131165636;
        public static final int __tzdata_pacific_tahiti = 2131165637;
        public static final int __tzdata_pacific_tarawa = 2131165638;
        public static final int __tzdata_pacific_tongatapu = 2131165639;
        public static final int __tzdata_pacific_wake = 2131165640;
        public static final int __tzdata_pacific_wallis = 2131165641;
        /**
         * Two more names without a prefix follow the pacific_ block: pst8pdt at 2131165642 and wet
         * at 2131165643. They come after "pacific" because "ps" and "w" sort later.
         */
        public static final int __tzdata_pst8pdt = 2131165642;
        public static final int __tzdata_wet = 2131165643;
        /**
         * Takes the top value, 2131165644, because 'z' sorts after every other name. Its name
         * refers to no single zone, so the entries named after zones are exactly 2131165185
         * through 2131165643, which is 459 values that exclude both the dummy field and this one.
         */
        public static final int __tzdata_zoneinfomap = 2131165644;
    }
}
