// Stand-in for the installer host's constants interface, which can't be had here.
package com.denova.JExpress;

public interface JExpressConstants {
}
