package enums;

/**
 * The kind of a chip in the product list's filter strip (json.ListPageTop.Type).
 */
public enum TheFilterType {
    Sorting, Category, Brand, PriceFrom, PriceTo, Filter, Tag
}
