/*
 * Empty final class with no members, fields or methods.
 */
package com.example.winca;

public final class App_ComponentTreeDeps {
}
