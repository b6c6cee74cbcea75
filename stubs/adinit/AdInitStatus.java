// Plain stand-in for the ads SDK's initialization status (ads are not rebuilt).
package adinit;

public class AdInitStatus {
}
