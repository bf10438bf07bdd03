/* Stand-in for the Cauly SDK's ad settings (the ad network can't be had here). */
package com.fsn.cauly;

public class CaulyAdInfo {
}
