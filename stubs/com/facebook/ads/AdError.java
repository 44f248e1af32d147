// Stand-in for the Audience Network SDK, which no registry serves: it serves no ad.
package com.facebook.ads;

public class AdError {
}
