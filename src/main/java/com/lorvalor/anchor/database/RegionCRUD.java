package com.lorvalor.anchor.database;

/**
 * Created by Symatech with the other table helpers. Regions come with the calendar entries
 * (CalendarCRUD), so no screen reads or writes TBL_REGION yet.
 */
public class RegionCRUD {
}
