// Small working replacement for the agent library's set result, which can't be had here.
// A form poster reports into it; the panels read nothing from it.
package com.apcc.m11.arch.datasource;

public class SetResult {
}
