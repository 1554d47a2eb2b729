/*
 * Holds a fixed table of 58 bright stars as a singleton: 57 stars in almanac alphabetical order,
 * with Polaris appended at the end. Each entry pairs a common name and Bayer designation with a
 * magnitude, a position in degrees and three small per-star values. The table is built once, when
 * the object is first accessed, and is not changed afterwards. Callers read the entries through
 * all and the table length through count, and no setup call is needed before either is used.
 */
package com.galbenor.bridgecon.core.astro

/**
 * Navigational star catalogue: the alphabetical almanac stars followed by Polaris.
 */
object NavigationalStars {

    /**
     * Each entry holds the name, the Bayer designation, the magnitude, and the right ascension and
     * declination in degrees, followed by values that match proper motion in right ascension and
     * declination and parallax, in arcseconds. For Sirius these are −1.46, 101.287°, −16.716°,
     * −0.546″ and −1.223″ per year, and 0.379″. Right ascension runs 0–360° rather than in hours,
     * so 101.287 / 15 = 6.752 h, or about 6h45m. The order is not plain String order: Al Na'ir
     * follows Alkaid, although a space sorts before 'k'. Look stars up by name rather than by a
     * sorted index. Polaris is index 57.
     */
    val all: List<NavigationalStarEntry> = listOf(
        NavigationalStarEntry("Acamar", "θ Eri", 2.88, 44.5653135525, -40.3046812264, -0.05289, 0.02198, 0.02023),
        NavigationalStarEntry("Achernar", "α Eri", 0.45, 24.4285228227, -57.2367527944, 0.08700, -0.03824, 0.02339),
        NavigationalStarEntry("Acrux", "α Cru", 0.77, 186.6495634014, -63.0990928581, -0.03583, -0.01486, 0.01013),
        NavigationalStarEntry("Adhara", "ε CMa", 1.50, 104.6564531515, -28.9720861574, 0.00324, 0.00133, 0.00805),
        NavigationalStarEntry("Aldebaran", "α Tau", 0.87, 68.9801627904, 16.5093023508, 0.06345, -0.18894, 0.04894),
        NavigationalStarEntry("Alioth", "ε UMa", 1.76, 193.5072899667, 55.9598229622, 0.11191, -0.00824, 0.03951),
        NavigationalStarEntry("Alkaid", "η UMa", 1.85, 206.8851573431, 49.3132667304, -0.12117, -0.01491, 0.03138),
        NavigationalStarEntry("Al Na'ir", "α Gru", 1.73, 332.0582696946, -46.9609743840, 0.12669, -0.14747, 0.03229),
        NavigationalStarEntry("Alnilam", "ε Ori", 1.69, 84.0533889408, -1.2019191358, 0.00144, -0.00078, 0.00165),
        NavigationalStarEntry("Alphard", "α Hya", 1.99, 141.8968445959, -8.6585995318, -0.01523, 0.03437, 0.01809),
        NavigationalStarEntry("Alphecca", "α CrB", 2.23, 233.6719500161, 26.7146927808, 0.12027, -0.08958, 0.04346),
        NavigationalStarEntry("Alpheratz", "α And", 2.07, 2.0969161858, 29.0904311200, 0.13746, -0.16344, 0.03362),
        NavigationalStarEntry("Altair", "α Aql", 0.76, 297.6958272930, 8.8683211987, 0.53623, 0.38529, 0.19495),
        NavigationalStarEntry("Ankaa", "α Phe", 2.40, 6.5710475049, -42.3059871969, 0.23305, -0.35630, 0.03850),
        NavigationalStarEntry("Antares", "α Sco", 1.06, 247.3519154198, -26.4320026119, -0.01211, -0.02330, 0.00589),
        NavigationalStarEntry("Arcturus", "α Boo", -0.05, 213.9153002235, 19.1824092031, -1.09339, -2.00006, 0.08883),
        NavigationalStarEntry("Atria", "α TrA", 1.91, 252.1662295069, -69.0277118469, 0.01799, -0.03158, 0.00835),
        NavigationalStarEntry("Avior", "ε Car", 1.86, 125.6284802425, -59.5094841919, -0.02552, 0.02206, 0.00539),
        NavigationalStarEntry("Bellatrix", "γ Ori", 1.64, 81.2827635565, 6.3497032644, -0.00811, -0.01288, 0.01292),
        NavigationalStarEntry("Betelgeuse", "α Ori", 0.45, 88.7929389908, 7.4070639953, 0.02754, 0.01130, 0.00655),
        NavigationalStarEntry("Canopus", "α Car", -0.62, 95.9879578293, -52.6956613839, 0.01993, 0.02324, 0.01055),
        NavigationalStarEntry("Capella", "α Aur", 0.08, 79.1723279493, 45.9979914701, 0.07525, -0.42689, 0.07620),
        NavigationalStarEntry("Deneb", "α Cyg", 1.25, 310.3579797531, 45.2803388065, 0.00201, 0.00185, 0.00231),
        NavigationalStarEntry("Denebola", "β Leo", 2.14, 177.2649097545, 14.5720580682, -0.49768, -0.11467, 0.09091),
        NavigationalStarEntry("Diphda", "β Cet", 2.04, 10.8973787386, -17.9866063165, 0.23255, 0.03199, 0.03386),
        NavigationalStarEntry("Dubhe", "α UMa", 1.81, 165.9319646734, 61.7510346897, -0.13411, -0.03470, 0.02654),
        NavigationalStarEntry("Elnath", "β Tau", 1.65, 81.5729713321, 28.6074517242, 0.02276, -0.17358, 0.02436),
        NavigationalStarEntry("Eltanin", "γ Dra", 2.24, 269.1515411786, 51.4888956176, -0.00848, -0.02279, 0.02114),
        NavigationalStarEntry("Enif", "ε Peg", 2.39, 326.0464839145, 9.8750086494, 0.02692, 0.00044, 0.00473),
        NavigationalStarEntry("Fomalhaut", "α PsA", 1.17, 344.4126927245, -29.6222370396, 0.32895, -0.16467, 0.12981),
        NavigationalStarEntry("Gacrux", "γ Cru", 1.59, 187.7914983743, -57.1132134617, 0.02823, -0.26508, 0.03683),
        NavigationalStarEntry("Gienah", "γ Crv", 2.59, 183.9515450376, -17.5419304581, -0.15861, 0.02186, 0.02123),
        NavigationalStarEntry("Hadar", "β Cen", 0.61, 210.9558556230, -60.3730351617, -0.03327, -0.02316, 0.00832),
        NavigationalStarEntry("Hamal", "α Ari", 2.00, 31.7933570977, 23.4624175533, 0.18855, -0.14808, 0.04956),
        NavigationalStarEntry("Kaus Australis", "ε Sgr", 1.85, 276.0429933514, -34.3846164850, -0.03942, -0.12420, 0.02276),
        NavigationalStarEntry("Kochab", "β UMi", 2.07, 222.6763574985, 74.1555039369, -0.03261, 0.01142, 0.02491),
        NavigationalStarEntry("Markab", "α Peg", 2.49, 346.1902226914, 15.2052671481, 0.06040, -0.04130, 0.02446),
        NavigationalStarEntry("Menkar", "α Cet", 2.54, 45.5698878033, 4.0897387718, -0.01041, -0.07685, 0.01309),
        NavigationalStarEntry("Menkent", "θ Cen", 2.06, 211.6706147068, -36.3699547536, -0.52053, -0.51806, 0.05545),
        NavigationalStarEntry("Miaplacidus", "β Car", 1.67, 138.2999060708, -69.7172076010, -0.15647, 0.10895, 0.02882),
        NavigationalStarEntry("Mirfak", "α Per", 1.79, 51.0807087171, 49.8611792965, 0.02375, -0.02623, 0.00644),
        NavigationalStarEntry("Nunki", "σ Sgr", 2.02, 283.8163604064, -26.2967241146, 0.01514, -0.05343, 0.01432),
        NavigationalStarEntry("Peacock", "α Pav", 1.94, 306.4119043650, -56.7350897264, 0.00690, -0.08602, 0.01824),
        NavigationalStarEntry("Pollux", "β Gem", 1.16, 116.3289577678, 28.0261989006, -0.62655, -0.04580, 0.09654),
        NavigationalStarEntry("Procyon", "α CMi", 0.40, 114.8254979152, 5.2249875800, -0.71459, -1.03680, 0.28456),
        NavigationalStarEntry("Rasalhague", "α Oph", 2.08, 263.7336227209, 12.5600373918, 0.10807, -0.22157, 0.06713),
        NavigationalStarEntry("Regulus", "α Leo", 1.36, 152.0929624370, 11.9672087768, -0.24873, 0.00559, 0.04113),
        NavigationalStarEntry("Rigel", "β Ori", 0.18, 78.6344670669, -8.2016383647, 0.00131, 0.00050, 0.00378),
        NavigationalStarEntry("Rigil Kent", "α Cen", -0.01, 219.9020576704, -60.8339939387, -3.67925, 0.47367, 0.75481),
        NavigationalStarEntry("Sabik", "η Oph", 2.43, 257.5945287107, -15.7249066418, 0.04013, 0.09917, 0.03691),
        NavigationalStarEntry("Schedar", "α Cas", 2.24, 10.1268377807, 56.5373311563, 0.05088, -0.03213, 0.01429),
        NavigationalStarEntry("Shaula", "λ Sco", 1.62, 263.4021671844, -37.1038235511, -0.00853, -0.03080, 0.00571),
        NavigationalStarEntry("Sirius", "α CMa", -1.46, 101.2871554081, -16.7161157996, -0.54601, -1.22307, 0.37921),
        NavigationalStarEntry("Spica", "α Vir", 0.98, 201.2982473616, -11.1613194851, -0.04235, -0.03067, 0.01306),
        NavigationalStarEntry("Suhail", "λ Vel", 2.21, 136.9989911379, -43.4325909089, -0.02401, 0.01352, 0.00599),
        NavigationalStarEntry("Vega", "α Lyr", 0.03, 279.2347347809, 38.7836889579, 0.20094, 0.28623, 0.13023),
        NavigationalStarEntry("Zubenelgenubi", "α Lib", 2.75, 222.7196378918, -16.0417765200, -0.10568, -0.06840, 0.04303),
        NavigationalStarEntry("Polaris", "α UMi", 2.02, 37.9545609898, 89.2641089779, 0.04448, -0.01185, 0.00754),
    )

    /**
     * This is read once, while the object initializes, so for this table it equals 58. It must
     * stay declared after all, because object properties initialize from top to bottom, and a
     * reference placed earlier would run before all is assigned. Adding or removing an entry
     * changes the value automatically.
     */
    val count: Int = all.size
}
