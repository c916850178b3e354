/*
 * Empty Serializable class with no fields or methods.
 */
package com.calrovel.live.model;

import java.io.Serializable;

public class SortModel implements Serializable {
}
