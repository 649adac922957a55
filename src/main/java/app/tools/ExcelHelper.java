/*
 * Moves stock data between the app and spreadsheet workbooks. exportStockWorkbook writes two
 * sheets from two database cursors, one row per record under a header row, turning prices stored
 * in hundredths into decimal text. exportReceiptsWorkbook writes calculator lines and a grand
 * total to a timestamped file. readProducts and readMovements read the same column layouts back
 * and skip row 0. They read cells through readCellText, readIntCell, readLongCell and
 * readPriceCell, which turn any empty or unreadable cell into an empty string or 0 instead of
 * throwing.
 */
package app.tools;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;

import jxl.write.Label;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;
import jxl.Cell;
import jxl.Image;
import jxl.read.biff.BiffException;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

import app.model.CalcLine;
import app.model.HistoryEntry;
import app.model.MovementType;
import app.model.StockItem;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExcelHelper {

	/**
	 * Creates the export folder under external storage, writes every stock row to sheet index 0
	 * and every movement row to sheet index 1, and returns how many stock rows were written.
	 * Because RowsExceededException, WriteException and IOException are only printed, the count is still returned after a failure
	 * and then covers only the rows written so far. Columns are looked up by name on each row, so
	 * both cursors must expose the named columns.
	 */
	public static int exportStockWorkbook(Cursor stockCursor, Cursor movementsCursor, String directory, Map<String, String> stringResources) {
		int totalStockItem = 0;
		final File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + directory);
		if (!exportDir.isDirectory()) {
			exportDir.mkdirs();
		}

		/*Stok excel tablosunda yer alan stok (ürün) listesi sekmesi değişkenleri*/
		String sheetName = stringResources.get("sheetName");
		// Header texts and the file name all come from stringResources; a key missing from the map
		// gives null from get.
		String stokSheetName = stringResources.get("stokSheetName");
		String columnNameCode = stringResources.get("columnNameCode");
		String urunAdetAciklama = stringResources.get("itemText");
		String aciklama = stringResources.get("noteText");
		String fiyat = stringResources.get("priceText");
		String alisFiyati = stringResources.get("stokAlisFiyati");

		String stokAdet = stringResources.get("stokAdet");
		String stokToplamGiris = stringResources.get("stokToplamGiris");
		String stokToplamCikis = stringResources.get("stokToplamCikis");

		final File file = new File(exportDir, stringResources.get("fileName"));
		WorkbookSettings ws = new WorkbookSettings();
		ws.setLocale(new Locale("en", "EN"));

		try {
			WritableWorkbook workbook = Workbook.createWorkbook(file, ws);
			/* create first sheet and name it */
			WritableSheet sheet = workbook.createSheet(sheetName, 0); //stok sheet
			// Sheet index 0 holds products and index 1 holds movements; readProducts and
			// readMovements read these same indices back.
			WritableSheet sheet2 = workbook.createSheet(stokSheetName, 1);//hareket sheet

			try {
				/* create headers and append to first sheet */
				sheet.addCell(new Label(0, 0, columnNameCode));
				sheet.addCell(new Label(1, 0, urunAdetAciklama));
				sheet.addCell(new Label(2, 0, aciklama));
				sheet.addCell(new Label(3, 0, fiyat));

				// Stock headers jump from column 3 to column 8: column 4 is where a row's image is
				// placed below, and columns 5 to 7 get no text.
				sheet.addCell(new Label(8, 0, alisFiyati));
				sheet.addCell(new Label(9, 0, stokAdet));
				sheet.addCell(new Label(10, 0, stokToplamGiris));
				sheet.addCell(new Label(11, 0, stokToplamCikis));



				if (stockCursor.moveToFirst()) {

					do {
						String code = stockCursor.getString(stockCursor.getColumnIndex("code"));
						String note = stockCursor.getString(stockCursor.getColumnIndex("note"));
						String note2 = stockCursor.getString(stockCursor.getColumnIndex("note_2"));
						Integer price = stockCursor.getInt(stockCursor.getColumnIndex("price"));
						Integer alis = stockCursor.getInt(stockCursor.getColumnIndex("alis"));
						Integer stok = stockCursor.getInt(stockCursor.getColumnIndex("stok"));
						Integer toplamGiris = stockCursor.getInt(stockCursor.getColumnIndex("top_giris"));
						Integer toplamCikis = stockCursor.getInt(stockCursor.getColumnIndex("top_cikis"));


						// Cursor positions start at 0, so adding 1 keeps row 0 for the headers and
						// puts the first record in row 1.
						int curRow = stockCursor.getPosition() + 1;
						sheet.addCell(new Label(0, curRow, code));
						sheet.addCell(new Label(1, curRow, note));
						sheet.addCell(new Label(2, curRow, note2));


						// prices are stored in hundredths
						BigDecimal priceBigDecimal = new BigDecimal(price);
						BigDecimal divisor = new BigDecimal(100);
						// Dividing an integer by 100 always terminates, so divide without a
						// rounding mode cannot throw: a stored 1250 becomes 12.5 and 7 becomes
						// 0.07. readPriceCell reverses this on import.
						priceBigDecimal = priceBigDecimal.divide(divisor);
						sheet.addCell(new Label(3, curRow,priceBigDecimal.toString()));

						BigDecimal alisFiyatiBigDecimal = new BigDecimal(alis);
						alisFiyatiBigDecimal = alisFiyatiBigDecimal.divide(divisor);
						sheet.addCell(new Label(8, curRow, alisFiyatiBigDecimal.toString()));
						sheet.addCell(new Label(9, curRow, stok.toString()));
						sheet.addCell(new Label(10, curRow, toplamGiris.toString()));
						sheet.addCell(new Label(11, curRow, toplamCikis.toString()));

						// The raw blob is what goes into the sheet; decoding only supplies the
						// bitmap's size, and a row whose blob is null or does not decode gets no
						// image.
						byte[] image = stockCursor.getBlob(stockCursor.getColumnIndex("image"));
						if (image != null) {
							Bitmap decodedImage = BlobBitmapDecoder.decode(image);
							if(decodedImage != null) {
								// The pixel width is divided by 64.0, so a 128-pixel-wide bitmap
								// gives 2.0.
								double imageWidth  = decodedImage.getWidth()    / 64.0;

								// image goes into column 4, one row high
								WritableImage writableImage = new WritableImage(4.0, curRow, imageWidth, 1.0, image);
								// The row height passed next is the pixel height times 20, e.g. 50
								// pixels gives 1000.
								sheet.addImage(writableImage);

								// row height follows the image height
								sheet.setRowView(curRow, decodedImage.getHeight() * 20);
							}
						}

						totalStockItem++;
					} while (stockCursor.moveToNext());
				}

				// This method closes the caller's cursor, so it must not be reused after the
				// export.
				stockCursor.close();




				String tarih = stringResources.get("tarih");
				String hareketTur = stringResources.get("hareketTur");
				String hareketAdet = stringResources.get("hareketAdet");
				String hareketAciklama = stringResources.get("hareketAciklama");
				String stokToplamAlis = stringResources.get("stokToplamAlis");
				String stokToplamSatis = stringResources.get("stokToplamSatis");
				sheet2.addCell(new Label(0, 0, columnNameCode));
				sheet2.addCell(new Label(1, 0, tarih));
				sheet2.addCell(new Label(2, 0, hareketTur));
				sheet2.addCell(new Label(3, 0, hareketAdet));
				sheet2.addCell(new Label(4, 0, hareketAciklama));
				sheet2.addCell(new Label(5, 0, stokToplamAlis));
				sheet2.addCell(new Label(6, 0, stokToplamSatis));

				if (movementsCursor.moveToFirst()) {
					do {
						String resultCode = movementsCursor.getString(movementsCursor.getColumnIndex("result_code"));
						// tarih is passed straight to Date, so the column is taken as milliseconds
						// since the epoch.
						long tarihLong = movementsCursor.getLong(movementsCursor.getColumnIndex("tarih"));
						String hareketTurLocal = movementsCursor.getString(movementsCursor.getColumnIndex("hareket_turu"));
						int hareketAdetLocal = movementsCursor.getInt(movementsCursor.getColumnIndex("adet"));
						String hareketAciklamaLocal = movementsCursor.getString(movementsCursor.getColumnIndex("aciklama"));
						int toplamAlisInt = movementsCursor.getInt(movementsCursor.getColumnIndex("toplamalis"));
						int toplamSatisInt = movementsCursor.getInt(movementsCursor.getColumnIndex("toplamsatis"));

						int currentRow = movementsCursor.getPosition() + 1;

						Date date = new Date(tarihLong);
						// The pattern drops seconds, and readMovements parses this same pattern
						// back, so a re-imported movement keeps only minute precision. Formatting
						// uses the default time zone and locale.
						SimpleDateFormat dateformatYMD = new SimpleDateFormat("dd.MM.yyyy HH:mm");
						String hareketTarih = dateformatYMD.format(date);

						sheet2.addCell(new Label(0, currentRow, resultCode));
						sheet2.addCell(new Label(1, currentRow, hareketTarih));
						sheet2.addCell(new Label(2, currentRow, hareketTurLocal));
						// Counts and totals go out as plain integer text; unlike the stock prices,
						// nothing on this sheet is divided by 100.
						sheet2.addCell(new Label(3, currentRow, Integer.toString(hareketAdetLocal)));
						sheet2.addCell(new Label(4, currentRow, hareketAciklamaLocal));
						sheet2.addCell(new Label(5, currentRow, Integer.toString(toplamAlisInt)));
						sheet2.addCell(new Label(6, currentRow, Integer.toString(toplamSatisInt)));

					} while (movementsCursor.moveToNext());
				}

				// As with the stock cursor, the caller's movement cursor is closed here.
				movementsCursor.close();

			} catch (RowsExceededException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}

			// write() is called before close() whether or not writing cells failed; a WriteException thrown by close() is
			// printed and the method still returns.
			workbook.write();
			try {
				workbook.close();
			} catch (WriteException t) {
				t.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return totalStockItem;
	}

	/**
	 * Writes the given lines to a new workbook in a fixed folder under external storage, named
	 * after the current time, and returns that File.
	 */
	public static File exportReceiptsWorkbook(List<CalcLine> linesList, Map<String, String> stringResources) {
		final File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/qrcode_reader_receipts");
		if (!exportDir.isDirectory()) {
			exportDir.mkdirs();
		}

		WorkbookSettings ws = new WorkbookSettings();
		ws.setLocale(new Locale("en", "EN"));


		String sheetName = stringResources.get("sheetName");
		String urunAdetAciklama = stringResources.get("itemText");
		String adet = stringResources.get("adetText");
		String birimFiyat = stringResources.get("birimFiyatText");
		String toplam = stringResources.get("toplamText");


		// Hyphens stand in for colons in the time part; two exports within the same second produce
		// the same name.
		SimpleDateFormat dateformatYMD = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
		String reportDate = dateformatYMD.format(new Date()) + ".xls";


		final File file = new File(exportDir, reportDate);
		// Row 0 holds the headers, so line rows start at 1.
		int row = 1;

		try {

			WritableWorkbook workbook = Workbook.createWorkbook(file, ws);
			WritableSheet sheet = workbook.createSheet(sheetName, 0);

			try {
				sheet.addCell(new Label(0, 0, urunAdetAciklama));
				sheet.addCell(new Label(1, 0, adet));
				sheet.addCell(new Label(2, 0, birimFiyat));
				sheet.addCell(new Label(3, 0, toplam));

				BigDecimal totalReceipt = null;
				for (CalcLine calcLine : linesList) {
					sheet.addCell(new Label(0, row, calcLine.getItem().getName()));//product name
					sheet.addCell(new Label(1, row, Integer.toString(calcLine.getQuantity())));//adet
					Integer productPrice = calcLine.getItem().getPrice();
					BigDecimal productPriceBigDecimal = new BigDecimal(productPrice);
					BigDecimal divisor = new BigDecimal(100);
					productPriceBigDecimal = productPriceBigDecimal.divide(divisor);
					sheet.addCell(new Label(2, row, productPriceBigDecimal.toString()));//birim fiyat
					// The line total is computed in hundredths before dividing: price 250 times
					// quantity 3 is 750, written as 7.5.
					Integer totalProductPrice = productPrice * calcLine.getQuantity();
					BigDecimal totalProductPriceBigDecimal = new BigDecimal(totalProductPrice);
					totalProductPriceBigDecimal = totalProductPriceBigDecimal.divide(divisor);
					sheet.addCell(new Label(3, row, totalProductPriceBigDecimal.toString()));//toplam

					// totalReceipt is seeded from the first line's total and then summed with
					// BigDecimal add, so no rounding creeps in.
					if(totalReceipt == null) {
						totalReceipt = totalProductPriceBigDecimal;
					} else {
						totalReceipt = totalReceipt.add(totalProductPriceBigDecimal);
					}
					row++;
				}
				// The extra increment leaves one empty row before the total: with two lines, rows
				// 1 and 2 are filled, row ends at 3, and the total goes in column 3 of row 4.
				row = row+1;
				sheet.addCell(new Label(3, row, totalReceipt.toString()));//toplam

			} catch (RowsExceededException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}

			workbook.write();
			try {
				workbook.close();
			} catch (WriteException t) {
				t.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}


	/**
	 * Returns the text getContents() gives for the cell at (col, row), or an empty string when sheet.getCell or
	 * getContents() throws, for example for coordinates outside the sheet.
	 */
	private static String readCellText(Sheet sheet, int col, int row) {
		try {
			Cell c = sheet.getCell(col, row);
			return c.getContents();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reads sheet index 1, the index the stock export gives the movement sheet, into one
	 * HistoryEntry per row after the header. A BiffException or IOException is printed, and the entries
	 * gathered up to that point are returned.
	 */
	public static List<HistoryEntry> readMovements(String importFileName) {
		File inputWorkbook = new File(importFileName);
		List<HistoryEntry> items = new ArrayList<HistoryEntry>();
		Sheet sheet ;
		int row;
		int rowCount;
		Workbook workbook;

		try {
			workbook = Workbook.getWorkbook(inputWorkbook);
			sheet = workbook.getSheet(1);//Movements sheet
			rowCount = sheet.getRows();

			// Starting at 1 skips the header row that the export writes at row 0.
			for (row = 1; row < rowCount; row++) {

				String code = readCellText(sheet, 0, row);
				String datString = readCellText(sheet, 1, row);
				Date tarih = null;
				// Text containing a dot is taken to be the dd.MM.yyyy HH:mm form the export
				// writes, and a parse failure leaves the date null. Any other text is read as
				// epoch milliseconds, where readLongCell's fallback of 0 gives Date(0).
				if (datString != null && datString.contains(".")) {
					DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
					try {
						tarih = df.parse(datString);
					}catch (Exception e){
						//do nothing
					}
				} else {
					Long tarihLong = readLongCell(
							sheet, 1, row);
					tarih = new Date(tarihLong);
				}

				String hareketTurString = readCellText(sheet, 2, row);
				// The numeric columns fall back to 0 when a cell is empty or does not hold a whole
				// number.
				Integer adet = readIntCell(
						sheet, 3, row);
				String aciklama = readCellText(sheet, 4, row);
				Integer toplamAlis = readIntCell(sheet, 5, row);
				Integer toplamSatis = readIntCell(sheet, 6, row);

				HistoryEntry entryItem = new HistoryEntry();

				entryItem.setResultCode(code);
				entryItem.setDate(tarih);



				// valueOf needs the exact name of a MovementType constant and throws
				// IllegalArgumentException for any other text, including an empty cell; such a
				// row is skipped.
				try {
					entryItem.setType(MovementType.valueOf(hareketTurString));
				} catch (IllegalArgumentException e) {
					continue;
				}

				entryItem.setAmount(adet);
				entryItem.setPurchaseTotal(toplamAlis);
				entryItem.setSaleTotal(toplamSatis);


				entryItem.setNote(aciklama);

				items.add(entryItem);

				}
			workbook.close();

		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Walks the sheet's getNumberOfImages() entries and decodes the bytes of the first one whose getRow() equals row;
	 * only the row is compared. Returns null when none matches or anything throws.
	 */
	private static Bitmap readImageCell(Sheet sheet, int col, int row) {
			try {
				final int imageCount = sheet.getNumberOfImages();
				for (int i = 0; i < imageCount; i++) {
					Image image = sheet.getDrawing(i);

					if (image.getRow() == row) {
						return BlobBitmapDecoder.decode(image.getImageData());
					}
				}
			} catch (Exception e) {
                //do nothing
			}
		return null;
	}

	/**
	 * Reads sheet index 0 into StockItem objects using the stock export's layout: text in columns
	 * 0 to 2, price in 3, the image matched by row, purchase price in 8 and counts in 9 to 11.
	 * Errors are printed, and the items read so far are returned.
	 */
	public static List<StockItem> readProducts(String importFileName) {

		File inputWorkbook = new File(importFileName);
		List<StockItem> items = new ArrayList<StockItem>();
		int rowCount;
		Sheet sheet;


		{
			int row;
			Workbook workbook;

			try {
				workbook = Workbook.getWorkbook(inputWorkbook);
				sheet = workbook.getSheet(0);//stock sheet
				rowCount = sheet.getRows();

				for (row = 1; row < rowCount; row++) {

					String code = readCellText(sheet, 0, row);
					String note = readCellText(sheet, 1, row);
					String note2 = readCellText(sheet, 2, row);
					// Prices come back in hundredths through readPriceCell, reversing the division
					// by 100 done on export.
					Integer price = readPriceCell(
							sheet, 3, row);
					Bitmap bitmap = readImageCell(sheet, 4, row);
					Integer alis = readPriceCell(sheet, 8, row);
					Integer stok = readIntCell(
							sheet, 9, row);
					Integer toplamGiris = readIntCell(
							sheet, 10, row);
					Integer toplamCikis = readIntCell(
							sheet, 11, row);


					StockItem stItem = new StockItem();

					stItem.setCode(code);
					stItem.setName(note);
					stItem.setNote2(note2);
					stItem.setPrice(price);
					stItem.setImage(bitmap);

					stItem.setBuyingPrice(alis);
					stItem.setStock(stok);
					stItem.setTotalIn(toplamGiris);
					stItem.setTotalOut(toplamCikis);

					items.add(stItem);

				}
				workbook.close();
			} catch (BiffException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}


		return items;

	}

	/**
	 * Parses the cell text as a whole number; empty text or any parse failure gives 0, so "12.5"
	 * and "abc" both yield 0.
	 */
	public static Integer readIntCell(Sheet sheet, int col, int row) {
		String priceString = "";
		try {
			priceString = readCellText(sheet, col, row);
			if (priceString.isEmpty()) {
				return 0;
			}

			return Integer.valueOf(priceString);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Same rules as readIntCell but for long values, as used for epoch-millisecond dates.
	 */
	public static Long readLongCell(Sheet sheet, int col, int row) {
		try {
			String priceString = readCellText(sheet, col, row);
			if (priceString.isEmpty()) {
				return 0L;
			}

			return Long.valueOf(priceString);
		} catch (Exception e) {
			return 0L;
		}
	}

	public static Integer readPriceCell(Sheet sheet, int col, int row) {
		String priceString = "";
		try {
			priceString = readCellText(sheet, col, row);
			if (priceString.isEmpty()) {
				return 0;
			}

			// A comma decimal separator is accepted by turning it into a dot. Multiplying by 100
			// and taking intValue truncates any fraction: "12,5" gives 1250 and "12.345" gives
			// 1234. Text that is not a number gives 0.
			priceString = priceString.replace(",", ".");
			return new BigDecimal(priceString).multiply(new BigDecimal(100)).intValue();
		} catch (Exception e) {
			return 0;
		}
	}
}
