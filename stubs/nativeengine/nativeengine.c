/* Stand-in for the native PDF renderer "nativeengine" behind com.ralvavan.dp.reader.pdf.PdfNativeBridge
 * (not rebuilt): it opens PDF files and reads their page count (/Count of the page tree) and page sizes
 * (/MediaBox of each page, else the inherited one), gives out the document and page handles that
 * PdfNativeBridge/PDFContainer need, and "renders" a page as a plain white fill of the tile bitmap. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_DOCS 64
#define MAX_PAGES 1024
#define MAX_FILE_ACCESS 64

#define EXC_PKG "com/ralvavan/dp/reader/f/exception/"

typedef struct {
	int used;
	int fileAccess;
	int count;
	double *width;  /* points */
	double *height; /* points */
} Doc;

typedef struct {
	int used;
	int doc;   /* document handle */
	int index; /* 0-based page index */
} PageSlot;

static Doc docs[MAX_DOCS];
static PageSlot pages[MAX_PAGES];
static int fileAccesses[MAX_FILE_ACCESS];
static int memBlocks = 0;

static void throwNamed(JNIEnv *env, const char *name, const char *msg) {
	char cls[256];
	jclass c;
	snprintf(cls, sizeof(cls), EXC_PKG "%s", name);
	c = (*env)->FindClass(env, cls);
	if (c == NULL) {
		(*env)->ExceptionClear(env);
		c = (*env)->FindClass(env, "java/lang/IllegalStateException");
	}
	(*env)->ThrowNew(env, c, msg);
}

/* ---------------------------------------------------------------- PDF reading */

static const char *findBytes(const char *from, const char *end, const char *what) {
	size_t n = strlen(what);
	const char *p;
	for (p = from; p + n <= end; p++) {
		if (*p == *what && memcmp(p, what, n) == 0) {
			return p;
		}
	}
	return NULL;
}

static const char *findBackBytes(const char *begin, const char *from, const char *what) {
	size_t n = strlen(what);
	const char *p;
	for (p = from - n; p >= begin; p--) {
		if (*p == *what && memcmp(p, what, n) == 0) {
			return p;
		}
	}
	return NULL;
}

static int isSpace(char c) {
	return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
}

static int isDelimiter(char c) {
	return isSpace(c) || c == '/' || c == '>' || c == '<' || c == '[' || c == ']' || c == '(' || c == ')';
}

/* Object around position p: from its "obj" keyword to its "endobj". */
static void objectBounds(const char *data, const char *end, const char *p, const char **objStart, const char **objEnd) {
	const char *s = findBackBytes(data, p, " obj");
	const char *e = findBytes(p, end, "endobj");
	*objStart = s != NULL ? s : data;
	*objEnd = e != NULL ? e : end;
}

/* Parses "/MediaBox [a b c d]" within [from, to): returns 1 and the size if found. */
static int readMediaBox(const char *from, const char *to, double *w, double *h) {
	const char *p = findBytes(from, to, "/MediaBox");
	double v[4];
	int i;
	char *next;
	char buf[256];
	size_t len;
	if (p == NULL) {
		return 0;
	}
	p += strlen("/MediaBox");
	while (p < to && isSpace(*p)) p++;
	if (p >= to || *p != '[') {
		return 0; /* indirect MediaBox: not followed */
	}
	p++;
	len = (size_t) (to - p) < sizeof(buf) - 1 ? (size_t) (to - p) : sizeof(buf) - 1;
	memcpy(buf, p, len);
	buf[len] = 0;
	next = buf;
	for (i = 0; i < 4; i++) {
		char *after;
		v[i] = strtod(next, &after);
		if (after == next) {
			return 0;
		}
		next = after;
	}
	*w = v[2] - v[0];
	*h = v[3] - v[1];
	if (*w < 0) *w = -*w;
	if (*h < 0) *h = -*h;
	return *w > 0 && *h > 0;
}

/* Finds the next "/Type /Page" (kind 0) or "/Type /Pages" (kind 1) from p. */
static const char *nextTyped(const char *p, const char *end, int pagesKind) {
	while ((p = findBytes(p, end, "/Type")) != NULL) {
		const char *q = p + 5;
		while (q < end && isSpace(*q)) q++;
		if (q + 5 <= end && memcmp(q, "/Page", 5) == 0) {
			const char *r = q + 5;
			int isPages = (r < end && *r == 's' && (r + 1 >= end || isDelimiter(r[1])));
			int isPage = (r >= end || isDelimiter(*r));
			if ((pagesKind && isPages) || (!pagesKind && isPage)) {
				return q;
			}
		}
		p += 5;
	}
	return NULL;
}

static int parsePdf(const char *data, size_t size, Doc *doc) {
	const char *end = data + size;
	const char *p;
	const char *objStart;
	const char *objEnd;
	double defW = 612, defH = 792, w, h;
	int count = 0, found = 0, capacity = 0, i;
	double *ws = NULL, *hs = NULL;

	if (size < 5 || findBytes(data, data + (size < 1024 ? size : 1024), "%PDF") == NULL) {
		return -1;
	}

	/* Page tree nodes: the largest /Count is the root's, their MediaBox is inherited */
	p = data;
	while ((p = nextTyped(p, end, 1)) != NULL) {
		const char *c;
		objectBounds(data, end, p, &objStart, &objEnd);
		c = findBytes(objStart, objEnd, "/Count");
		if (c != NULL) {
			int n = atoi(c + 6);
			if (n > count) {
				count = n;
				if (readMediaBox(objStart, objEnd, &w, &h)) {
					defW = w;
					defH = h;
				}
			}
		}
		p += 6;
	}

	/* Page objects in file order */
	p = data;
	while ((p = nextTyped(p, end, 0)) != NULL) {
		objectBounds(data, end, p, &objStart, &objEnd);
		if (found == capacity) {
			capacity = capacity == 0 ? 16 : capacity * 2;
			ws = realloc(ws, capacity * sizeof(double));
			hs = realloc(hs, capacity * sizeof(double));
		}
		if (readMediaBox(objStart, objEnd, &w, &h)) {
			ws[found] = w;
			hs[found] = h;
		} else {
			ws[found] = -1;
			hs[found] = -1;
		}
		found++;
		p = objEnd;
	}

	if (count <= 0) {
		count = found;
	}
	if (count <= 0) {
		free(ws);
		free(hs);
		return -1;
	}

	doc->count = count;
	doc->width = malloc(count * sizeof(double));
	doc->height = malloc(count * sizeof(double));
	for (i = 0; i < count; i++) {
		if (i < found && ws[i] > 0) {
			doc->width[i] = ws[i];
			doc->height[i] = hs[i];
		} else {
			doc->width[i] = defW;
			doc->height[i] = defH;
		}
	}
	free(ws);
	free(hs);
	return 0;
}

/* ---------------------------------------------------------------- handles */

static Doc *getDoc(int handle) {
	if (handle < 1 || handle > MAX_DOCS || !docs[handle - 1].used) {
		return NULL;
	}
	return &docs[handle - 1];
}

static PageSlot *getPage(int handle) {
	if (handle < 1 || handle > MAX_PAGES || !pages[handle - 1].used || getDoc(pages[handle - 1].doc) == NULL) {
		return NULL;
	}
	return &pages[handle - 1];
}

static void fillBitmap(JNIEnv *env, jobject bitmap) {
	jclass cls;
	jmethodID erase;
	if (bitmap == NULL) {
		return;
	}
	cls = (*env)->GetObjectClass(env, bitmap);
	erase = (*env)->GetMethodID(env, cls, "eraseColor", "(I)V");
	if (erase != NULL) {
		(*env)->CallVoidMethod(env, bitmap, erase, (jint) 0xFFFFFFFF);
	}
}

#define FN(name) Java_com_ralvavan_dp_reader_pdf_PdfNativeBridge_##name

/* o: library init (memory block) */
JNIEXPORT void JNICALL FN(o)(JNIEnv *env, jclass clazz) {
	memBlocks++;
}

/* p: library shutdown */
JNIEXPORT void JNICALL FN(p)(JNIEnv *env, jclass clazz) {
	if (memBlocks > 0) {
		memBlocks--;
	}
}

/* a: new file access handle */
JNIEXPORT jint JNICALL FN(a)(JNIEnv *env, jclass clazz) {
	int i;
	for (i = 0; i < MAX_FILE_ACCESS; i++) {
		if (!fileAccesses[i]) {
			fileAccesses[i] = 1;
			return i + 1;
		}
	}
	throwNamed(env, "MemoryException", "no more file access");
	return 0;
}

/* n: release a file access handle */
JNIEXPORT void JNICALL FN(n)(JNIEnv *env, jclass clazz, jint fa) {
	if (fa >= 1 && fa <= MAX_FILE_ACCESS) {
		fileAccesses[fa - 1] = 0;
	}
}

/* c: load a document, returns its handle */
JNIEXPORT jint JNICALL FN(c)(JNIEnv *env, jclass clazz, jstring fileName, jstring password, jint fa) {
	const char *path;
	FILE *file;
	long size;
	char *data;
	int i, slot = -1;

	if (fileName == NULL || fa < 1 || fa > MAX_FILE_ACCESS || !fileAccesses[fa - 1]) {
		throwNamed(env, "ParameterException", "bad file name or file access");
		return 0;
	}
	for (i = 0; i < MAX_DOCS; i++) {
		if (!docs[i].used) {
			slot = i;
			break;
		}
	}
	if (slot < 0) {
		throwNamed(env, "MemoryException", "no more documents");
		return 0;
	}

	path = (*env)->GetStringUTFChars(env, fileName, NULL);
	file = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, fileName, path);
	if (file == NULL) {
		throwNamed(env, "FileAccessException", "cannot open file");
		return 0;
	}
	fseek(file, 0, SEEK_END);
	size = ftell(file);
	fseek(file, 0, SEEK_SET);
	data = malloc(size > 0 ? size : 1);
	if (size <= 0 || fread(data, 1, size, file) != (size_t) size) {
		fclose(file);
		free(data);
		throwNamed(env, "FileAccessException", "cannot read file");
		return 0;
	}
	fclose(file);

	memset(&docs[slot], 0, sizeof(Doc));
	if (parsePdf(data, (size_t) size, &docs[slot]) != 0) {
		free(data);
		throwNamed(env, "FormatException", "not a PDF file");
		return 0;
	}
	free(data);
	docs[slot].used = 1;
	docs[slot].fileAccess = fa;
	return slot + 1;
}

/* d: close a document and its pages */
JNIEXPORT void JNICALL FN(d)(JNIEnv *env, jclass clazz, jint fa, jint docHandle) {
	Doc *doc = getDoc(docHandle);
	int i;
	if (doc == NULL) {
		throwNamed(env, "ParameterException", "bad document handle");
		return;
	}
	for (i = 0; i < MAX_PAGES; i++) {
		if (pages[i].used && pages[i].doc == docHandle) {
			pages[i].used = 0;
		}
	}
	free(doc->width);
	free(doc->height);
	memset(doc, 0, sizeof(Doc));
}

/* e: page count */
JNIEXPORT jint JNICALL FN(e)(JNIEnv *env, jclass clazz, jint docHandle) {
	Doc *doc = getDoc(docHandle);
	return doc != NULL ? doc->count : 0;
}

/* f: load a page, returns its handle */
JNIEXPORT jint JNICALL FN(f)(JNIEnv *env, jclass clazz, jint docHandle, jint index) {
	Doc *doc = getDoc(docHandle);
	int i;
	if (doc == NULL || index < 0 || index >= doc->count) {
		throwNamed(env, "ParameterException", "bad document handle or page index");
		return 0;
	}
	for (i = 0; i < MAX_PAGES; i++) {
		if (!pages[i].used) {
			pages[i].used = 1;
			pages[i].doc = docHandle;
			pages[i].index = index;
			return i + 1;
		}
	}
	throwNamed(env, "MemoryException", "no more pages");
	return 0;
}

/* g: close a page */
JNIEXPORT void JNICALL FN(g)(JNIEnv *env, jclass clazz, jint pageHandle) {
	if (getPage(pageHandle) == NULL) {
		throwNamed(env, "ParameterException", "bad page handle");
		return;
	}
	pages[pageHandle - 1].used = 0;
}

/* h: parse a page (sizes are known from loading) */
JNIEXPORT void JNICALL FN(h)(JNIEnv *env, jclass clazz, jint pageHandle) {
	if (getPage(pageHandle) == NULL) {
		throwNamed(env, "ParameterException", "bad page handle");
	}
}

/* i: page width in 1/100 point */
JNIEXPORT jint JNICALL FN(i)(JNIEnv *env, jclass clazz, jint pageHandle) {
	PageSlot *page = getPage(pageHandle);
	if (page == NULL) {
		throwNamed(env, "ParameterException", "bad page handle");
		return 0;
	}
	return (jint) (getDoc(page->doc)->width[page->index] * 100 + 0.5);
}

/* j: page height in 1/100 point */
JNIEXPORT jint JNICALL FN(j)(JNIEnv *env, jclass clazz, jint pageHandle) {
	PageSlot *page = getPage(pageHandle);
	if (page == NULL) {
		throwNamed(env, "ParameterException", "bad page handle");
		return 0;
	}
	return (jint) (getDoc(page->doc)->height[page->index] * 100 + 0.5);
}

/* k: render a whole page into the bitmap */
JNIEXPORT void JNICALL FN(k)(JNIEnv *env, jclass clazz, jobject bitmap, jint pageHandle, jint startX, jint startY,
		jfloat xScale, jfloat yScale, jstring docKey) {
	if (getPage(pageHandle) == NULL || bitmap == NULL) {
		throwNamed(env, "ParameterException", "bad page handle or bitmap");
		return;
	}
	fillBitmap(env, bitmap);
}

/* l: render a chunk of a page into the bitmap */
JNIEXPORT void JNICALL FN(l)(JNIEnv *env, jclass clazz, jobject bitmap, jint pageHandle, jint startX, jint startY,
		jfloat xScale, jfloat yScale, jint pageWidth, jint pageHeight, jstring docKey, jint flags) {
	if (getPage(pageHandle) == NULL || bitmap == NULL) {
		throwNamed(env, "ParameterException", "bad page handle or bitmap");
		return;
	}
	fillBitmap(env, bitmap);
}

/* m: render a chunk of a page into a new bitmap */
JNIEXPORT jobject JNICALL FN(m)(JNIEnv *env, jclass clazz, jint width, jint height, jint pageHandle, jint startX, jint startY,
		jfloat xScale, jfloat yScale, jint pageWidth, jint pageHeight, jstring docKey) {
	jclass bitmapClass, configClass;
	jmethodID create;
	jfieldID argb;
	jobject config, bitmap;
	if (getPage(pageHandle) == NULL || width <= 0 || height <= 0) {
		throwNamed(env, "ParameterException", "bad page handle or size");
		return NULL;
	}
	bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
	configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	if (bitmapClass == NULL || configClass == NULL) {
		return NULL;
	}
	argb = (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
	config = (*env)->GetStaticObjectField(env, configClass, argb);
	create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
	bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass, create, width, height, config);
	if (bitmap != NULL && !(*env)->ExceptionCheck(env)) {
		fillBitmap(env, bitmap);
	}
	return bitmap;
}
