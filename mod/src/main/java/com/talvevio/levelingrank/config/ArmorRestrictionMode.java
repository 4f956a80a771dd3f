package com.talvevio.levelingrank.config;

/** How ArmorRestrictionHandler finds an armor piece's required level. */
public enum ArmorRestrictionMode {
    /** No requirement. */
    NONE,
    /** Only entries of armor_restrictions.json. */
    JSON_ONLY,
    /** The JSON entry, else the level from the armor value. */
    AUTOMATIC
}
