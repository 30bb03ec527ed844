package com.welmedor.main;

/**
 * Resource ids (view tag key ids) under the names the trade module uses; each is taken from R.
 */
public final class ViewTags {
    public static final int columnName = R.id.tag_column_name;
    public static final int nomenclatureGuid = R.id.tag_nomenclature_guid;
    public static final int rowGuid = R.id.tag_guid;
    public static final int units = R.id.tag_units;
    public static final int value = R.id.tag_value;
}
