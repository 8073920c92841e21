// Stand-in for the app's backend: the lookups behind a scanned code (ScanResultCodeAct). A barcode finds
// the goods carrying it ("bc" of the goods list) and so the room selling them; a trip-line code finds its
// line (seed list "tripLines"); a blank code of the QR service (www.qrservice.example, seed list
// "qrCodes") tells what it was bound to: operType "" or "6" a web page, "1" live rooms, "2" a room,
// "3" a featured group, "4" a keyword search, "5" goods. Unknown codes answer error "-1".
package com.dalvadex.stub;

import com.google.gson.JsonObject;

import static com.dalvadex.stub.Store.str;

public class QrApi implements Router.Api {

	@Override
	public void register(Router r) {
		Store s = r.store;

		// A product barcode {bc} -> BarCode {success "0", gno of the room selling it, prodId}
		r.on("/god/group/269899", q -> {
			JsonObject p = s.find("goods", "bc", q.param("bc"));
			if (p == null) {
				JsonObject o = Router.fail("No goods with this barcode");
				o.addProperty("success", "-1");
				return o;
			}
			return Router.ok("success", "0", "gno", str(p, "gno"), "prodId", str(p, "prodId"));
		});

		// A trip line {tid} -> LineProduct {code "200" + the line}, code "404" when unknown
		r.on("/god/custrip/v2/gtd", q -> {
			q.needUser();
			JsonObject line = s.find("tripLines", "tid", q.param("tid"));
			if (line == null) {
				JsonObject o = Router.fail("No such trip line");
				o.addProperty("code", "404");
				return o;
			}
			JsonObject o = line.deepCopy();
			o.addProperty("code", "200");
			return o;
		});

		// A blank code {qr} of the QR service -> BlankQrResult {val, operType, ext}
		r.on("www.qrservice.example/god/QR/funApp", q -> {
			JsonObject c = s.find("qrCodes", "qr", q.param("qr"));
			if (c == null) return Router.fail("Code not bound");
			return Router.ok("val", str(c, "val"), "operType", str(c, "operType"), "ext", str(c, "ext"));
		});
	}
}
