package com.welmedor.main;

/**
 * Resource ids (view tag key ids) under the names the trade module uses; each is taken from R.
 */
public final class TagKeys {
    public static final int cellValue = R.id.tag_value;
    public static final int columnName = R.id.tag_column_name;
    public static final int columnUnits = R.id.tag_units;
    public static final int columnValue = R.id.tag_value;
    public static final int guid = R.id.tag_guid;
    public static final int nomenclatureGuid = R.id.tag_nomenclature_guid;
    public static final int priceTag = R.id.tag_price;
    public static final int rest = R.id.tag_rest;
    public static final int restTag = R.id.tag_rest;
    public static final int rowGuid = R.id.tag_guid;
    public static final int tagColumnName = R.id.tag_column_name;
    public static final int tagColumnUnits = R.id.tag_units;
    public static final int tagColumnValue = R.id.tag_value;
    public static final int tagGuid = R.id.tag_guid;
    public static final int tagNomenclatureGuid = R.id.tag_nomenclature_guid;
    public static final int units = R.id.tag_units;
    public static final int unitsTag = R.id.tag_units;
    public static final int value = R.id.tag_value;
}
