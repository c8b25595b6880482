/*
 * A PaletteStore whose constructor fills palettes with 53 fixed named colour lists, in the order
 * added, as packed ARGB ints. Lists run from two to nine colours, and several include all-zero
 * entries or repeat a colour.
 */
package app.effects;

public class PresetPalettes extends PaletteStore {
    /**
     * Each entry is built with the inner-class constructor, so it belongs to this instance; a
     * second PresetPalettes gets its own fresh set of 53.
     */
    public PresetPalettes() {
        // Same five colours as PaletteEntry's default array, so it matches an entry built from a
        // name alone.
        palettes.add(new PaletteEntry("Psychedelic", new int [] { 0XFFFD00FF, 0XFFFDFF00, 0XFF00FF38, 0XFF00F9FF, 0XFF3C00FF }));

        // Seven colours, so toFloats gives 28 floats and an effect's paletteSize becomes 7.
        palettes.add(new PaletteEntry("Rainbow", new int [] { 0XFF9400D3, 0xFF4B0082, 0xFF0000FF, 0xFF00FF00, 0XFFFFFF00, 0XFFFF7F00, 0XFFFF0000 }));

        // The leading 0x00000000 entry becomes four zero floats in toFloats, zero alpha included.
        palettes.add(new PaletteEntry("Galactic", new int [] { 0X00000000, 0XFFFFD700, 0XFFB30000, 0XFF000080, 0XFF272727, 0XFF181515 }));
        palettes.add(new PaletteEntry("Spiritual", new int [] { 0XFF2E5209, 0XFF7FC611, 0XFFD53232, 0XFFE8B807, 0XFF340202 }));

        // Starts with an all-zero entry and ends with 0XFF000000, which toFloats turns into 0, 0,
        // 0, 1.
        palettes.add(new PaletteEntry("Urban", new int [] { 0x00000000, 0XFF1F2439, 0XFFE4F714, 0XFF114EE8, 0XFFE4E4E4, 0XFF000000 }));
        palettes.add(new PaletteEntry("Hamburger", new int [] { 0X00000000, 0XFFE1A65C, 0XFFE2EC3E, 0XFF5FA35C, 0XFF472D13, 0XFFDFA26F }));

        palettes.add(new PaletteEntry("Romantic", new int [] { 0XFFFBD9F6, 0XFFF0C9EE, 0XFFFBC3C3, 0XFFEC9595, 0XFFDD6262 }));
        palettes.add(new PaletteEntry("Mint", new int [] { 0XFF40E0D0, 0XFF7FFFD4, 0XFF66CDAA, 0XFF20B2AA, 0XFF008080 }));
        palettes.add(new PaletteEntry("Coconut", new int [] { 0XFFF5F5D1, 0XFF405888, 0XFF889AC2, 0XFF92A3BF, 0XFFFDFEFF }));
        palettes.add(new PaletteEntry("Fruity", new int [] { 0XFF6B7A8F, 0XFF66CC66, 0XFFF7882F, 0XFFF7C331, 0XFFDCC7AA }));
        // Its first entry also unpacks to 0, 0, 0, 1.
        palettes.add(new PaletteEntry("Neon", new int [] { 0XFF000000, 0XFF7D12FF, 0XFFAB20FD, 0XFF200589, 0XFFFBF8FD }));
        palettes.add(new PaletteEntry("Rotten", new int [] { 0XFF381313, 0XFF381A13, 0XFF382B13, 0XFF383313, 0XFF1F3813 }));

        // Nine entries, the longest list here at 36 floats: opaque colours sit in the second,
        // fifth and eighth slots, and every other slot is all zero.
        palettes.add(new PaletteEntry("Serpentine", new int [] { 0X00000000, 0XFFFF0000, 0X00000000, 0X00000000, 0XFF00FF00, 0X00000000, 0X00000000, 0XFF0000FF, 0x00000000 }));

        palettes.add(new PaletteEntry("Kamuflaz", new int [] { 0XFF7A8A52, 0XFF658A55, 0xFF94B359, 0XFFBFD195, 0XFF565F45 }));
        palettes.add(new PaletteEntry("Base", new int [] { 0XFFFFFFFF, 0XFF000000, 0XFFFF0000, 0XFF0EFF00, 0XFF0009FF }));
        palettes.add(new PaletteEntry("Fog", new int [] { 0XFFD4D4D4, 0XFFB4B4B4, 0XFF909090, 0XFF636363, 0XFF494848}));
        palettes.add(new PaletteEntry("Sixties", new int [] { 0XFFF097C4, 0XFFF2983C, 0XFF5EFB0F, 0XFF4EE4E7, 0XFFBD0EEC}));
        palettes.add(new PaletteEntry("Mermaid", new int [] { 0XFFB8336A, 0XFF726DA8, 0XFF7D8CC4, 0XFFA0D2DB, 0XFFC490D1}));

        // Two colours, the shortest list here: 8 floats and a paletteSize of 2.
        palettes.add(new PaletteEntry("Blue red", new int [] { 0XFFFB4F4F, 0xFF6CC0E5 }));
        // Repeats the previous pair and adds a third colour.
        palettes.add(new PaletteEntry("Three", new int [] { 0XFFFB4F4F, 0xFF6CC0E5, 0XFFFBC93D }));
        palettes.add(new PaletteEntry("Summer", new int [] { 0XFFFFEB98, 0XFFFFD37E, 0XFFFB996F, 0XFFF7280F, 0XFFF958A1 }));
        palettes.add(new PaletteEntry("Papua", new int [] { 0XFF5E412F, 0XFFFCEBB6, 0XFF78C0A8, 0XFFF07818, 0XFF0A830F }));
        palettes.add(new PaletteEntry("Soul", new int [] { 0XFF2A044A, 0XFF0B2E59, 0XFF0D6759, 0XFF7AB317, 0XFFA0C55F }));
        palettes.add(new PaletteEntry("Olive", new int [] { 0xFFE5EDB8, 0XFFADB85F, 0XFF837B47, 0XFF5A3D31, 0XFF300018 }));
        palettes.add(new PaletteEntry("Gum", new int [] { 0XFFE33258, 0XFFCCBF82, 0XFFB8AF03, 0XFF170409, 0XFF67917A }));

        // Two colours appear twice back to back, so they take four of the eight slots.
        palettes.add(new PaletteEntry("Dreamer", new int [] { 0X00000000, 0XFFF1EDD0, 0XFFCDE9CA, 0XFFA0CAB5, 0XFF55443D, 0XFF55443D, 0XFFF38A8A, 0XFFF38A8A }));
        palettes.add(new PaletteEntry("Nitendo", new int [] { 0XFFE55D82, 0XFF409EDB, 0XFFE8BD00, 0XFF7B6500, 0XFFDD2020 }));
        palettes.add(new PaletteEntry("Pop", new int [] { 0XFFAAFF00, 0XFFFFAA00, 0XFFFF00AA, 0XFFAA00FF, 0XFF00AAFF }));
        palettes.add(new PaletteEntry("Storm", new int [] { 0XFFBCBDAC, 0XFFCFBE27, 0XFFF27435, 0XFFF02475, 0XFF3B2D38 }));
        palettes.add(new PaletteEntry("Vintage", new int [] { 0XFFF2C45A, 0XFFBFB35A, 0XFF88A65E, 0XFF5E8C6A, 0XFF8C2318 }));
        palettes.add(new PaletteEntry("Iron man", new int [] { 0XFF600000, 0XFF742300, 0XFFCC0000, 0XFFDF7C00, 0XFFFFA700 }));

        // Three entries, the first all zero.
        palettes.add(new PaletteEntry("Vampire", new int [] { 0X00000000, 0XFF000000, 0XFFE70303 }));

        // Each of these four single-colour lists puts its one opaque colour in the middle of five
        // slots, with two all-zero entries on each side.
        palettes.add(new PaletteEntry("Purple", new int [] { 0X00000000, 0X00000000, 0XFF800080, 0X00000000, 0X00000000 }));
        palettes.add(new PaletteEntry("Sky blue", new int [] { 0X00000000, 0X00000000, 0XFF87CEEB, 0X00000000, 0X00000000 }));
        palettes.add(new PaletteEntry("Green", new int [] { 0X00000000, 0X00000000, 0XFF008000, 0X00000000, 0X00000000 }));
        palettes.add(new PaletteEntry("Red", new int [] { 0X00000000, 0X00000000, 0XFFFF0000, 0X00000000, 0X00000000 }));

        palettes.add(new PaletteEntry("Cappuccino", new int [] { 0XFF4B3832, 0XFF854442, 0XFFFFF4E6, 0XFF3C2F2F, 0XFFBE9B7B }));

        // Its first colour fills the first two slots.
        palettes.add(new PaletteEntry("Facebook", new int [] { 0XFF3B5998, 0XFF3B5998, 0XFF8B9DC3, 0XFFDFE3EE, 0XFFF7F7F7, 0XFFFFFFFF }));

        palettes.add(new PaletteEntry("RGB", new int [] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF}));
        // Alternates two colours across four slots.
        palettes.add(new PaletteEntry("B&W", new int [] { 0xFFFFFFFF, 0xFF000000, 0xFFFFFFFF, 0xFF000000 }));
        // The last colour is repeated, as it also is in several lists below.
        palettes.add(new PaletteEntry("Goldfish", new int [] { 0XFF69D2E7, 0XFFA7DBD8, 0XFFE0E4CC, 0XFFF38630, 0XFFFA6900, 0XFFFA6900}));
        // The last colour fills three of the seven slots.
        palettes.add(new PaletteEntry("Cake", new int [] { 0XFFC5E0DC, 0XFFECE5CE, 0XFFF1D4AF, 0XFFE08E79, 0XFF774F38, 0XFF774F38, 0XFF774F38}));
        palettes.add(new PaletteEntry("Mousse", new int [] { 0XFFA79C8E, 0XFFF8ECC9, 0XFFF1BBBA, 0XFFEB9F9F, 0XFF6B5344, 0XFF6B5344 }));
        palettes.add(new PaletteEntry("Sherbet", new int [] { 0XFF57F035, 0XFFFFA1DA, 0XFFF4A01E, 0XFFF5FF55, 0XFFE12195 }));
        palettes.add(new PaletteEntry("Midnight", new int [] { 0XFF111625, 0XFF341931, 0XFF571B3C, 0XFF7A1E48, 0XFF9D2053 }));
        palettes.add(new PaletteEntry("Forest", new int [] { 0XFF19270D, 0XFF25591F, 0XFF818C3C, 0XFF72601B, 0XFF593A0E }));
        palettes.add(new PaletteEntry("July", new int [] { 0XFF26251C, 0XFFEB0A44, 0XFFF2643D, 0XFFF2A73D, 0XFFA0E8B7 }));
        palettes.add(new PaletteEntry("Sun", new int [] { 0XFFFFE545, 0XFFFEFBAF, 0XFF026475, 0XFFC2A34F, 0XFFFBB829 }));
        palettes.add(new PaletteEntry("Sunset", new int [] { 0XFF331327, 0XFF991766, 0XFFD90F5A, 0XFFF34739, 0XFFFF6E27, 0XFFFF6E27 }));
        palettes.add(new PaletteEntry("Sunshine", new int [] { 0XFFF7F7C0, 0XFFFCE284, 0XFFF1BE83, 0XFFDBA306, 0XFFDBD906 }));
        palettes.add(new PaletteEntry("Tea", new int [] { 0XFFFFF3DB, 0XFFE7E4D5, 0XFFD3C8B4, 0XFFC84648, 0XFF703E3B }));
        // The first entry's top byte is 0xF5, so toFloats gives it alpha 245/255, about 0.96,
        // rather than 1.
        palettes.add(new PaletteEntry("Money", new int [] { 0xF545456F, 0XFFDDDDDD, 0XFF007D37, 0XFF4DBA6D, 0XFFFFF200 }));
        // The first entry's top byte is 0xF9, giving alpha 249/255, about 0.98.
        palettes.add(new PaletteEntry("Instagram", new int [] { 0XF966842F, 0XFFF44747, 0XFFEEDC31, 0XFF7FDB6A, 0XFF0E68CE }));
    }
}
