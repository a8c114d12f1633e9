// Stand-in for the installer host's trace log, which can't be had here.
// The installer hands one to each panel; the panels call nothing on it.
package com.denova.io;

public class Log {
}
