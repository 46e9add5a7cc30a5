/*
 * Loads the place database once and answers lookups on it. The constructor reads four letter
 * tables from resources, sets up the name buffer and starts a LoadTask thread. loadDatabase walks
 * a letter tree in the raw data resource, building one CellPlaceLowHeap per place, and publishes
 * two lists: places in file order and placesByName as a sorted copy. The loading and loaded flags
 * gate the readers: filter hands queries to FilterTask, findIndexByLetter searches places by first
 * letter, and getPlaces returns an empty list until loading ends. All state is static and shared
 * with the worker threads.
 */
package eu.ol0.meteo.places;

import android.content.Context;
import android.os.Build;

import eu.ol0.framework.datakeeper.ViewBinder;
import eu.ol0.framework.log.ErrorLogger;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.cells.CellPlaceLowHeap;
import eu.ol0.meteo.data.DataEvent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import pl.mp107.eu.ol0.meteo.R;

public class PlaceIndex {
	private static PlaceIndex instance;
	/**
	 * Package-visible so FilterTask can search it; starts empty and is replaced by the sorted copy
	 * once loading ends.
	 */
	static List placesByName;
	private static List places;
	/**
	 * Holds the encoded letters of the current tree path; a name longer than its 500 bytes would
	 * not fit.
	 */
	private static ByteBuffer nameBuffer;
	/**
	 * Id given to each place in load order, starting at Short.MIN_VALUE and rising by one per
	 * place.
	 */
	private static short nextId;
	/**
	 * Fixed 40000 slots filled during loading; the field is cleared afterwards.
	 */
	private static CellPlace[] placeArray;
	private static int loadedCount;
	private static DataInputStream dataStream;
	/**
	 * Length of sortLetters, used as the bound when scanning both sort tables.
	 */
	private static int sortLetterCount;
	private static boolean loading;
	private static boolean loaded;
	private static Context appContext;
	static Comparator sortIndexComparator = new PlaceSortIndexComparator();
	private static byte[][] letterBytes;
	private static byte[][] capitalLetterBytes;
	private static char[] sortLetters;
	private static char[] simplifiedLetters;

	/**
	 * Not synchronized: the first call builds the instance and so starts loading; contexts passed
	 * later are ignored.
	 */
	public static PlaceIndex getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		instance = new PlaceIndex(context);
		return instance;
	}

	private PlaceIndex(Context context) {
		appContext = context;
		loaded = false;
		placeArray = new CellPlace[40 * 1000];
		placesByName = new ArrayList();

		// inicjuj tablice ze znakami do sortowania i bufory dla bajtów zbudowanych z liter
		String[] r_letters = appContext.getResources().getStringArray(R.array.LETTERS);
		String[] r_lettersCapital = appContext.getResources().getStringArray(R.array.LETTERS_CAPITAL);
		String[] r_lettersSortSimplified = appContext.getResources().getStringArray(R.array.LETTERS_SORT_SIMPLIFIED);
		String[] r_lettersSort = appContext.getResources().getStringArray(R.array.LETTERS_SORT);

		sortLetters = new char[r_lettersSort.length];
		for (int i = 0; i < r_lettersSort.length; i++) {
			sortLetters[i] = r_lettersSort[i].charAt(0);
		}

		simplifiedLetters = new char[r_lettersSortSimplified.length];
		for (int i = 0; i < r_lettersSortSimplified.length; i++) {
			// An empty entry becomes 0, which toSortKey treats as a letter to drop.
			if (r_lettersSortSimplified[i].length() > 0) {
				simplifiedLetters[i] = r_lettersSortSimplified[i].charAt(0);
			} else {
				simplifiedLetters[i] = 0;
			}
		}

		sortLetterCount = r_lettersSort.length;

		letterBytes = new byte[r_letters.length][];
		capitalLetterBytes = new byte[r_letters.length][];

		nameBuffer = ByteBuffer.allocate(500);
		nextId = Short.MIN_VALUE;

		for (int i = 0; i < letterBytes.length; i++) {
			// Both byte tables are indexed by the 6-bit letter number from the data file, so
			// LETTERS_CAPITAL needs at least as many entries as LETTERS.
			letterBytes[i] = r_letters[i].getBytes();
			capitalLetterBytes[i] = r_lettersCapital[i].getBytes();
		}

		// i ładujemy bazowę danych
		loading = true;
		// Loading runs off the calling thread; until it ends, isLoading is true and lookups return
		// empty or zero results.
		Thread th = new Thread(new LoadTask(this));
		th.setPriority(Thread.NORM_PRIORITY);
		th.start();
	}

	/**
	 * Metoda tworzy klucz sortowania ciągu.
	 */
	static String toSortKey(String name) {
		// Each character is looked up in sortLetters and replaced by the simplified letter at the
		// same position; characters not found or mapped to 0 are dropped, so with
		// sortLetters[2]='x' and simplifiedLetters[2]='y', the name "x-x" gives "yy" if '-' is not
		// in the table.
		StringBuffer buffer = new StringBuffer();
		int nameLength = name.length();

		for (int j = 0; j < nameLength; j++) {
			char ch0 = name.charAt(j);
			int off = -1;
			char sch = 0;

			for (int i = 0; i < sortLetterCount; i++) {
				if (sortLetters[i] == ch0) {
					off = i;
					break;
				}
			}

			if (off != -1 && simplifiedLetters[off] != 0) {
				sch = simplifiedLetters[off];
				buffer.append(sch);
			}
		}

		return buffer.toString();
	}

	public synchronized void filter(String query) {
		// dla niezaładowanej bazy zwróć od razu pusty rezultat
		if (!loaded) {
			FilterResult fResult = new FilterResult(query, new ArrayList());
			ViewBinder.getInstance().dispatchTo(fResult, DataEvent.PLACES_FILTER_FINISHED);
		} else {
			// Each call starts its own thread, so results can arrive out of order; each
			// FilterResult carries the query it answers.
			Thread t = new Thread(new FilterTask(this, query));
			t.start();
		}
	}

	/**
	 * Metoda zwraca indeks miejscowości zaczynającej się na żądaną literę.
	 * 
	 * @param ch litera, od której zaczyna się nazwa miejscowości.
	 * @return indeks miejscowości zaczynającej się od tej litery.
	 */
	public synchronized int findIndexByLetter(char ch) {
		int m = 0;

		if (!loaded) {
			return m;
		}

		// A letter missing from sortLetters is treated as position 0.
		int off = 0;
		for (int i = 0; i < sortLetterCount; i++) {
			if (sortLetters[i] == ch) {
				off = i;
				break;
			}
		}

		int a = 0;
		// Bounds cover indexes 0 to 39999 of places, whose first letters must follow the order of
		// sortLetters.
		int b = 39999;
		// offC zachowuje poprzednią wartość, gdy litery nie ma w ciągu sortowania
		int offC = 0;
		int range;

		do {
			range = b - a;
			m = a + (range >> 1);
			char c = ((CellPlace) places.get(m)).mName.charAt(0);

			if (c == ch) {
				break;
			}

			for (int i = 0; i < sortLetterCount; i++) {
				if (sortLetters[i] == c) {
					offC = i;
					break;
				}
			}

			// Positions in sortLetters, not char values, decide which half is kept.
			if (offC - off > 0) {
				b = m;
			} else if (offC - off < 0) {
				a = m;
			} else {
				break;
			}
		} while (range >= 2);

		// szukaj pierwszego wystąpienia litery między a i m
		if (a != m) {
			// Same narrowing as in FilterTask: cb tracks the lowest index found starting with ch
			// and is returned once a pass between a and cb finds no earlier one.
			int cb = m;

			while (true) {
				boolean found;

				while (true) {
					int width = cb - a;
					m = a + (width >> 1);

					if (((CellPlace) places.get(m)).mName.charAt(0) == ch) {
						found = true;
						break;
					}

					a = m;

					if (width < 2) {
						found = false;
						break;
					}
				}

				if (!found || m >= cb) {
					return cb;
				}

				cb = m;
			}
		}

		// Reached when the first search ended on a; if the letter never matched, this is just the
		// last index probed.
		return m;
	}

	public String getSortKey(String str) {
		return toSortKey(str);
	}

	/**
	 * Zwraca czy ładowana jest jeszcze baza danych.
	 * 
	 * @return czy jest ładowana.
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Zwraca czy baza danych jest załadowana.
	 * 
	 * @return czy baza danych miejscowości jest załadowana.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * While loading, an empty list is returned instead of the unfinished data.
	 */
	public List getPlaces() {
		if (loading) {
			return new ArrayList();
		} else {
			return places;
		}
	}

	/**
	 * Read errors are logged, and the flags are switched and PLACES_DB_LOADED dispatched even when
	 * reading failed.
	 */
	static void loadDatabase() {
		try {
			dataStream = new DataInputStream(new BufferedInputStream(appContext.getResources().openRawResource(R.raw.data)));

			// wczytaj 30 korzeni drzewa nazw
			for (int i = 0; i < 30; i++) {
				// The data starts with 30 top-level tree nodes, each read depth-first with its
				// whole subtree.
				readTrieNode();
			}

			dataStream.close();

			// places keeps the tree order and placesByName is a separately sorted copy; clearing
			// the field leaves the array alive inside places.
			places = Arrays.asList(placeArray);
			placesByName = Arrays.asList(sortedCopy(placeArray.clone()));
			placeArray = null;
		} catch (Exception exception) {
			ErrorLogger.log(exception);
		}

		loading = false;
		loaded = true;
		ViewBinder.getInstance().dispatch(DataEvent.PLACES_DB_LOADED);
	}

	public static String getDeviceName() {
		// Falls back to "Unknown" if reading a Build field throws.
		String deviceName = "Unknown";

		try {
			deviceName = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.BOARD + "_" + Build.CPU_ABI + "_r" + Build.VERSION.SDK_INT;
		} catch (Exception ex) {
		}

		return deviceName;
	}

	/**
	 * Sorts a clone so that places keeps its original order.
	 */
	private static CellPlace[] sortedCopy(CellPlace[] src) {
		CellPlace[] dest = new CellPlace[src.length];
		mergeSort(src, dest, 0, src.length);
		return dest;
	}

	/**
	 * Sortowanie przez scalanie według pola groupId w zakresie [low, high).
	 */
	private static void mergeSort(CellPlace[] srca, CellPlace[] destA, int low, int high) {
		// Ranges under 7 elements are insertion-sorted in place in destA.
		int INSERTIONSORT_THRESHOLD = 7;
		int length = high - low;

		if (length < INSERTIONSORT_THRESHOLD) {
			for (int i = low; i < high; i++) {
				for (int j = i; j > low && (destA[j - 1].groupId - destA[j].groupId) > 0; j--) {
					CellPlace tmp = destA[j];
					destA[j] = destA[j - 1];
					destA[j - 1] = tmp;
				}
			}

			return;
		}

		// posortuj obie połowy, zamieniając role tablic
		int mid = (low + high) >>> 1;
		// The recursive calls swap the arrays, so each half ends up sorted in srca, ready to merge
		// into destA.
		mergeSort(destA, srca, low, mid);
		mergeSort(destA, srca, mid, high);

		// If the left half's last groupId is not greater than the right half's first, the halves
		// are already in order and are copied as one block.
		if ((srca[mid - 1].groupId - srca[mid].groupId) <= 0) {
			System.arraycopy(srca, low, destA, low, length);
			return;
		}

		for (int i = low, p = low, q = mid; i < high; i++) {
			// Taking from the left half on equal groupId keeps the sort stable.
			if (q >= high || p < mid && (srca[p].groupId - srca[q].groupId) <= 0) {
				destA[i] = srca[p++];
			} else {
				destA[i] = srca[q++];
			}
		}
	}

	/**
	 * Wczytuje rekurencyjnie węzeł drzewa nazw miejscowości.
	 */
	private static void readTrieNode() throws IOException {
		// 6 niższych bitów to numer litery, bit 0x40 oznacza, że następują miejscowości o tej nazwie,
		// bit 0x80 oznacza, że następują węzły potomne; bez tych bitów następuje od razu jeden węzeł potomny
		int ch1 = dataStream.read();
		// E.g. byte 0xC5 is letter 5 with both places and children; 0x05 is letter 5 followed
		// directly by one child.
		int ch = ch1 & 0x3f;
		// Position before this letter, restored at the end so sibling nodes share only the
		// parent's prefix.
		int startpos = nameBuffer.position();

		// wielka litera na początku nazwy i po bajcie 0xA0
		if (startpos == 0 || nameBuffer.get(startpos - 1) == (byte) 160) {
			nameBuffer.put(capitalLetterBytes[ch]);
		} else {
			nameBuffer.put(letterBytes[ch]);
		}

		// No flag bits set: the tree continues with a single child, read recursively.
		if (ch == ch1) {
			readTrieNode();
		} else {
			if ((ch1 & 0x40) != 0) {
				String placeName = new String(nameBuffer.array(), 0, nameBuffer.position());
				// Signed count; zero or negative means no place records follow.
				byte placeCount = dataStream.readByte();

				if (placeCount > 0) {
					for (int i = 0; i < placeCount; i++) {
						int latLonData = dataStream.readInt();
						short rank = dataStream.readShort();

						short powiat = -1;

						// Bit 1 of latLonData means a one-byte powiat follows, and bit 0 adds 256,
						// so a following byte 5 gives 5 or 261; without bit 1 powiat stays -1.
						if ((latLonData & 2) != 0) {
							// wartość + 256
							if ((latLonData & 1) != 0) {
								powiat = (short) dataStream.read();
								powiat += 256;
							} else {
								powiat = (short) dataStream.read();
							}
						}

						// Every place under this node shares placeName and takes the next id.
						placeArray[loadedCount] = new CellPlaceLowHeap(placeName, nextId, rank, powiat, latLonData);

						loadedCount++;
						nextId++;
					}
				}
			}

			if ((ch1 & 0x80) != 0) {
				// Signed child count; children are read in order, each extending the current name.
				byte childNodeCount = dataStream.readByte();

				for (int i = 0; i < childNodeCount; i++) {
					readTrieNode();
				}
			}
		}

		((Buffer) nameBuffer).position(startpos);
	}
}
