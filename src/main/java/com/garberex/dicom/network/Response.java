package com.garberex.dicom.network;

/**
 * An answer to an A-ASSOCIATE request: Acknowledge, Reject, or Abort.
 */
public interface Response
{
}
