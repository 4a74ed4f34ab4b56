/*
 * Empty class with no fields or methods; an instance carries nothing beyond its type.
 */
package com.renvaria.android.titanconnected.model;

public class SyncComplete {

}
