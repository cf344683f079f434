// Stand-in for the other function adapter: the same wrapper as D1.g_2.
package B1

typealias r_2 = D1.g_2
