/*
 * Declares an empty class in this package, with no members.
 */
package app.android

class _ModuleBundleLocator {
}
