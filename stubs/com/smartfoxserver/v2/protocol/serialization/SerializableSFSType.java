/*
 * Replacement of the SmartFox data API (not the vendor's library): written for this project from the app's calls.
 */
package com.smartfoxserver.v2.protocol.serialization;

/** Marks a class whose objects may be put in an SFSObject with putClass. */
public interface SerializableSFSType {
}
