package com.lorvalor.anchor.database;

/**
 * Created by Symatech with the other table helpers. Outlets are added on the server (AddOutlet),
 * so no screen reads or writes TBL_OUTLET yet.
 */
public class OutletCRUD {
}
