package fenvedex.tools.retirementcountdown;

/**
 * One background theme of the theme grid: its drawable, the name shown under it, the SKU that
 * unlocks it and whether the user owns it.
 */
public class Theme {
    private final int id;
    private final int image;
    private final String name;
    private final String sku;
    private final boolean owned;

    public Theme(int id, int image, String name, String sku, boolean owned) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.sku = sku;
        this.owned = owned;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getSKU() {
        return sku;
    }

    public boolean isOwned() {
        return owned;
    }
}
