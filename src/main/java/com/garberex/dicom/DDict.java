package com.garberex.dicom;

/**
 * The data dictionary; see DDictBase.
 */
public class DDict extends DDictBase {
}
