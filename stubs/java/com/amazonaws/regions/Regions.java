/* Stand-in for AWS regions (AWS can't be had here). */
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
