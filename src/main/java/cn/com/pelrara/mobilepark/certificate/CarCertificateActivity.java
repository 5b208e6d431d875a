/*
 * Lets a driver submit, or view the state of, an owner certification for one car. The form holds
 * brand, series and engine-number fields plus four photo slots: vehicle licence, two identity-card
 * sides and driving licence. initData reads the car and any existing certificate from the launch
 * extras. With no certificate it opens an editable form; otherwise it fills the form from the
 * server, downloads the photos and locks or unlocks editing by state. Tapping a slot opens a
 * camera-or-album chooser, and onActivityResult saves the processed image and records its path in
 * pics. certificate() then validates and uploads the fields and pics together.
 */
package cn.com.pelrara.mobilepark.certificate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCarCertificate;
import cn.com.pelrara.mobilepark.bo.volley.BaseBO;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.ImageLoader;
import cn.com.pelrara.util.camera.FileUtil;
import cn.com.pelrara.util.camera.ImageUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 车主认证
 *
 */
public class CarCertificateActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = CarCertificateActivity.class
			.getSimpleName();
	/**
	 * Shows locally saved slot images; its cache is cleared before each display because a slot
	 * keeps the same file path between retakes.
	 */
	private BitmapUtils bitmapUtils;

    EditText etCarBrand;
    EditText etCarModel;
    EditText etEngineNum;
    Button btnOK;
    LinearLayout ll_car_brand;
    LinearLayout ll_car_seri;
    LinearLayout ll_car_fdjh;
    View v_car_brand;
    View v_car_seri;
    View v_car_fdjh;

	/**
	 * Local file paths of processed photos, empty until a photo is taken; only vLicenceURL and
	 * driveURL are saved and restored across recreation.
	 */
	String vLicenceURL = "";
	String identifyURL1 = "";
	String identifyURL2 = "";
	String driveURL = "";
	String fileURL = "";

	/**
	 * Maps upload field names (vLicence, idCardFace, idCardCon, dLicence) to local file paths;
	 * certificate() sends every entry, so it holds only photos taken in this session.
	 */
	Map<String, String> pics = new HashMap<String, String>();
    LinearLayout llState;
    LinearLayout llVehicleLicence;
    LinearLayout llDrive;
    LinearLayout llReason;
    TextView tvVehicleTakePhoto;
    TextView tvDriveTakePhoto;
    ImageView ivVehicleLicence;
    FrameLayout flVehicleLicence;
    ImageView ivVehicleTakePhoto;
    FrameLayout flDrive;
    ImageView ivDrive;
    ImageView ivDriveTakePhoto;
    LinearLayout ll_car_info;
    LinearLayout llIdentify1;
    LinearLayout llIdentify2;
    LinearLayout llIdentify1Control;
    LinearLayout llIdentify2Control;
    LinearLayout llDriveControl;
    TextView tvIdentify1TakePhoto;
    TextView tvIdentify2TakePhoto;
    ImageView ivIdentify1;
    ImageView ivIdentify2;
    FrameLayout flIdentify1;
    FrameLayout flIdentify2;
    ImageView ivIdentify1TakePhoto;
    ImageView ivIdentify2TakePhoto;
    ImageView ivClearCarBrand;
    ImageView ivClearCarModel;
    ImageView ivClearEngineNum;
    TextView tvState;
    TextView tvReason;

	private static final int SELECT_PICTURE = 2;

	/**
	 * bDrive is set true on every new-certificate path, which makes verify() demand a
	 * driving-licence photo; bIdentify1 and bIdentify2 become true only when an existing
	 * certificate already has that image.
	 */
	boolean bIdentify1 = false;
	boolean bIdentify2 = false;
	boolean bDrive = false;
	private AppCarCertificate certificate;
	private String plate;
	private int carID;

	/**
	 * Chooser entries whose index becomes type: 0 opens CameraActivity, 1 picks from the album.
	 */
	final String[] radioItems = { "拍照", "从相册选择图片" };
	AlertDialog.Builder radioDialog;
	/**
	 * Set by the chooser before the picker launches and read again in onActivityResult to decide
	 * how the returned Intent is decoded.
	 */
	int type;
	private String carBrand;
	private String carModel;
	private String engineNum;

	private CustomProgressDialog pd;
	/**
	 * Indexed directly by the certificate state: 0 not passed, 1 passed, 2 pending; any other
	 * state would fall outside the array.
	 */
	String[] stateArray = new String[] { "未通过", "已通过", "正在审批" };
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on the literal values 1
	 * to 4, so these numbers must not change.
	 */
	public static final int TAKE_PHOTO_FROM_VEHICLE_LICENCE = 1;
	public static final int TAKE_PHOTO_FROM_IDENTIFY_1 = 2;
	public static final int TAKE_PHOTO_FROM_IDENTIFY_2 = 3;
	public static final int TAKE_PHOTO_FROM_DRIVE = 4;

	AlertDialog alertDialog;
	int theme;



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_certificate);
		ButterKnife.bind(this);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		initView();
		initData();
		// Runs after initData, so a restored photo overrides the slot layout that initData set up;
		// only the vehicle and driving licence paths are restored.
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("vLicenceURL") != null) {
				vLicenceURL = savedInstanceState.getString("vLicenceURL");
				if (vLicenceURL != null && !vLicenceURL.isEmpty()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decoding with inJustDecodeBounds fills only outWidth and outHeight, giving
					// the aspect ratio without loading pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(vLicenceURL, options);
					int imageWidth = options.outWidth;
					int imageHeight = options.outHeight;
					// Width is 225 and height is scaled to keep the aspect ratio, both passed
					// through getFixPx; a 1600x1200 image gives 1200*225/1600 = 168 after integer
					// division.
					llVehicleLicence
							.setLayoutParams(new LinearLayout.LayoutParams(
									PelraraApplication.getFixPx(this, (int) 225),
									PelraraApplication.getFixPx(this,
											(int) imageHeight * 225 / imageWidth)));
					pics.put("vLicence", vLicenceURL);
					// Clears the cache because the restored path may match an image already cached
					// under that name.
					bitmapUtils.clearCache();
					bitmapUtils.display(ivVehicleLicence, vLicenceURL);
					flVehicleLicence.setVisibility(View.VISIBLE);
					flVehicleLicence.setEnabled(true);
					ivVehicleTakePhoto.setVisibility(View.GONE);
					tvVehicleTakePhoto.setVisibility(View.GONE);
				}
			}
			if (savedInstanceState.getString("driveURL") != null) {
				driveURL = savedInstanceState.getString("driveURL");
				if (driveURL != null && !driveURL.isEmpty()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(driveURL, options);
					int imageWidth = options.outWidth;
					int imageHeight = options.outHeight;
					llDrive.setLayoutParams(new LinearLayout.LayoutParams(
							PelraraApplication.getFixPx(this, (int) 225),
							PelraraApplication.getFixPx(this,
									(int) imageHeight * 225 / imageWidth)));
					pics.put("dLicence", driveURL);
					bitmapUtils.clearCache();
					bitmapUtils.display(ivDrive, driveURL);
					flDrive.setVisibility(View.VISIBLE);
					flDrive.setEnabled(true);
					ivDriveTakePhoto.setVisibility(View.GONE);
					tvDriveTakePhoto.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initView() {

		// API 21 and later use the platform Material light dialog theme; older devices use the
		// app's AlertDialog style.
		if (Build.VERSION.SDK_INT >= 21) {
			theme = android.R.style.Theme_Material_Light_Dialog;
		} else {
			theme = R.style.AlertDialog;
		}
		// One Builder is kept for the whole activity; showRadioDialog replaces its items and
		// listener on each use.
		radioDialog = new AlertDialog.Builder(CarCertificateActivity.this,
				theme);
		pd = new CustomProgressDialog(this);
		pd.setCancelable(false);
		setPageTitle("车主认证");
		initGoBack();
		// Shows the clear icon only while the field has text; setText calls in initData also fire
		// these watchers.
		etCarBrand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etCarBrand.getText().toString().length() > 0) {
                    ivClearCarBrand.setVisibility(View.VISIBLE);
                } else {
                    ivClearCarBrand.setVisibility(View.GONE);
                }

            }
        });

		etCarModel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etCarModel.getText().toString().length() > 0) {
                    ivClearCarModel.setVisibility(View.VISIBLE);
                } else {
                    ivClearCarModel.setVisibility(View.GONE);
                }

            }
        });
		etEngineNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etEngineNum.getText().toString().length() > 0) {
                    ivClearEngineNum.setVisibility(View.VISIBLE);
                } else {
                    ivClearEngineNum.setVisibility(View.GONE);
                }

            }
        });
	}

	/**
	 * With no extras, or extras without a certificate, the activity opens an empty editable form
	 * in which both licence photos are required. carID is also the prefix for saved and downloaded
	 * image file names.
	 */
	private void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			certificate = (AppCarCertificate) b.getSerializable("KEY_CAR_CERTIFICATE");
			plate = b.getString("plate");
			carID = b.getInt("carID");
			// An existing certificate shows all four image frames and hides the take-photo prompts
			// before any image has loaded.
			if (certificate != null) {

				flVehicleLicence.setVisibility(View.VISIBLE);
				flIdentify1.setVisibility(View.VISIBLE);
				flIdentify2.setVisibility(View.VISIBLE);
				flDrive.setVisibility(View.VISIBLE);
				ivVehicleTakePhoto.setVisibility(View.GONE);
				tvVehicleTakePhoto.setVisibility(View.GONE);
				ivIdentify1.setVisibility(View.VISIBLE);
				ivIdentify2.setVisibility(View.VISIBLE);
				ivDrive.setVisibility(View.VISIBLE);
				ivIdentify1TakePhoto.setVisibility(View.GONE);
				ivIdentify2TakePhoto.setVisibility(View.GONE);
				tvIdentify1TakePhoto.setVisibility(View.GONE);
				tvIdentify2TakePhoto.setVisibility(View.GONE);
				ivDriveTakePhoto.setVisibility(View.GONE);
				tvDriveTakePhoto.setVisibility(View.GONE);

				etCarBrand.setText(certificate.getCarBrand());
				etCarModel.setText(certificate.getCarSeries());
				etEngineNum.setText(certificate.getCarEngine());

				// The extra car-info block appears only when the identity-card face image path is
				// non-empty.
				if (certificate.getIdcardFaceImagepath() != null
						&& !certificate.getIdcardFaceImagepath()
								.equalsIgnoreCase("")
						&& certificate.getIdcardFaceImagepath().length() > 0) {
					ll_car_info.setVisibility(View.VISIBLE);
				} else {
					ll_car_info.setVisibility(View.GONE);
				}

				// Per-car prefix for downloaded copies; each slot appends its own name and .jpg,
				// such as vehicle.jpg.
				final String filePath = FileUtil.initPath_pic() + carID;
				// Set as the tag before load(); when onFinish runs it decodes the downloaded file
				// and resizes the container to 225 wide with matching height, then recycles the
				// bitmap.
				ivVehicleLicence.setTag(new ImageLoader.OnFinishListener() {
					@Override
					public void onFinish() {
						File file = new File(filePath + "vehicle" + ".jpg");
						if (file.exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(filePath
									+ "vehicle" + ".jpg");
							if (bitmap != null) {
								int width = bitmap.getWidth();
								int height = bitmap.getHeight();
								llVehicleLicence
										.setLayoutParams(new LinearLayout.LayoutParams(
												PelraraApplication.getFixPx(
														CarCertificateActivity.this,
														(int) 225),
												PelraraApplication.getFixPx(
														CarCertificateActivity.this,
														(int) height * 225
																/ width)));
								bitmap.recycle();
							}
						}
					}
				});

				// The vehicle licence image is always requested, while the other three slots are
				// loaded only when their server path is non-empty.
				ImageLoader.getInstance().load(ivVehicleLicence,
						R.drawable.downloading,
						SysConfig.getServerURL()
								+ certificate.getDrivingLicenseImagepath(),
						filePath + "vehicle" + ".jpg");

				// A stored face image shows its control row and sets bIdentify1; the same pattern
				// follows for the back side and the driving licence.
				if (certificate.getIdcardFaceImagepath() != null
						&& !certificate.getIdcardFaceImagepath().equals("")) {
					llIdentify1Control.setVisibility(View.VISIBLE);
					bIdentify1 = true;
					ivIdentify1.setTag(new ImageLoader.OnFinishListener() {
						@Override
						public void onFinish() {
							File file = new File(filePath + "identify1"
									+ ".jpg");
							if (file.exists()) {
								Bitmap bitmap = BitmapFactory
										.decodeFile(filePath + "identify1"
												+ ".jpg");
								if (bitmap != null) {
									int width = bitmap.getWidth();
									int height = bitmap.getHeight();
									llIdentify1
											.setLayoutParams(new LinearLayout.LayoutParams(
													PelraraApplication
															.getFixPx(
																	CarCertificateActivity.this,
																	(int) 225),
													PelraraApplication
															.getFixPx(
																	CarCertificateActivity.this,
																	(int) height
																			* 225
																			/ width)));
									bitmap.recycle();
								}
							}
						}
					});
					ImageLoader.getInstance().load(
							ivIdentify1,
							R.drawable.downloading,
							SysConfig.getServerURL()
									+ certificate.getIdcardFaceImagepath(),
							filePath + "identify1" + ".jpg");
				}

				if (certificate.getIdcardConImagepath() != null
						&& !certificate.getIdcardConImagepath().equals("")) {
					llIdentify2Control.setVisibility(View.VISIBLE);
					bIdentify2 = true;
					ivIdentify2.setTag(new ImageLoader.OnFinishListener() {
						@Override
						public void onFinish() {
							File file = new File(filePath + "identify2"
									+ ".jpg");
							if (file.exists()) {
								Bitmap bitmap = BitmapFactory
										.decodeFile(filePath + "identify2"
												+ ".jpg");
								if (bitmap != null) {
									int width = bitmap.getWidth();
									int height = bitmap.getHeight();
									llIdentify2
											.setLayoutParams(new LinearLayout.LayoutParams(
													PelraraApplication
															.getFixPx(
																	CarCertificateActivity.this,
																	(int) 225),
													PelraraApplication
															.getFixPx(
																	CarCertificateActivity.this,
																	(int) height
																			* 225
																			/ width)));
									bitmap.recycle();
								}
							}
						}
					});
					ImageLoader.getInstance().load(
							ivIdentify2,
							R.drawable.downloading,
							SysConfig.getServerURL()
									+ certificate.getIdcardConImagepath(),
							filePath + "identify2" + ".jpg");
				}

				if (certificate.getLicenseNoImagepath() != null
						&& !certificate.getLicenseNoImagepath().equals("")) {
					llDriveControl.setVisibility(View.VISIBLE);
					bDrive = true;
					ivDrive.setTag(new ImageLoader.OnFinishListener() {
						@Override
						public void onFinish() {
							File file = new File(filePath + "drive" + ".jpg");
							if (file.exists()) {
								Bitmap bitmap = BitmapFactory.decodeFile(filePath
										+ "drive" + ".jpg");
								if (bitmap != null) {
									int width = bitmap.getWidth();
									int height = bitmap.getHeight();
									llDrive.setLayoutParams(new LinearLayout.LayoutParams(
											PelraraApplication
													.getFixPx(
															CarCertificateActivity.this,
															(int) 225),
											PelraraApplication
													.getFixPx(CarCertificateActivity.this,
															(int) height * 225
																	/ width)));
									bitmap.recycle();
								}
							}
						}
					});
					ImageLoader.getInstance().load(
							ivDrive,
							R.drawable.downloading,
							SysConfig.getServerURL()
									+ certificate.getLicenseNoImagepath(),
							filePath + "drive" + ".jpg");
				}

				llState.setVisibility(View.VISIBLE);
				// The state label and the editing rules below both use this value, so the state
				// must be 0, 1 or 2.
				tvState.setText(stateArray[certificate.getCertificateState()]);
				// States 1 and 2 lock the form. State 0 unlocks it, shows the rejection remark and
				// focuses brand with a forced keyboard, so the user can resubmit.
				if (certificate.getCertificateState() != 1
						&& certificate.getCertificateState() != 2) {

					if (certificate.getCertificateState() == 0) {
						etCarBrand.setEnabled(true);
						etCarModel.setEnabled(true);
						etEngineNum.setEnabled(true);
						btnOK.setVisibility(View.VISIBLE);
						llReason.setVisibility(View.VISIBLE);
						flVehicleLicence.setEnabled(true);
						flIdentify1.setEnabled(true);
						flIdentify2.setEnabled(true);
						flDrive.setEnabled(true);
						tvReason.setText(certificate.getCertificateRemark());
						InputMethodManager inputMethodManager = (InputMethodManager) etCarBrand
                                .getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						etCarBrand.requestFocus();
						inputMethodManager.toggleSoftInput(0,
										InputMethodManager.SHOW_FORCED);
					}

				} else {
					// Clear icons are hidden explicitly because the earlier setText calls made the
					// watchers show them on pre-filled fields.
					etCarBrand.setEnabled(false);
					etCarModel.setEnabled(false);
					etEngineNum.setEnabled(false);
					llReason.setVisibility(View.GONE);
					btnOK.setVisibility(View.GONE);
					flVehicleLicence.setEnabled(false);
					flIdentify1.setEnabled(false);
					flIdentify2.setEnabled(false);
					flDrive.setEnabled(false);
					ivClearCarModel.setVisibility(View.GONE);
					ivClearEngineNum.setVisibility(View.GONE);
					ivClearCarBrand.setVisibility(View.GONE);
				}
			} else {
				// Same setup as the no-extras branch below: only the vehicle and driving licence
				// slots are offered, and both are required by verify().
				bDrive = true;
				bIdentify1 = false;
				bIdentify2 = false;
				llIdentify1Control.setVisibility(View.GONE);
				llIdentify2Control.setVisibility(View.GONE);
				llDriveControl.setVisibility(View.VISIBLE);
				etCarBrand.setEnabled(true);
				etCarModel.setEnabled(true);
				etEngineNum.setEnabled(true);
				ivVehicleTakePhoto.setEnabled(true);
				ivDriveTakePhoto.setEnabled(true);
				btnOK.setVisibility(View.VISIBLE);
				llState.setVisibility(View.GONE);
				flVehicleLicence.setVisibility(View.GONE);
				flDrive.setVisibility(View.GONE);
				ivVehicleTakePhoto.setVisibility(View.VISIBLE);
				tvVehicleTakePhoto.setVisibility(View.VISIBLE);
				ivDriveTakePhoto.setVisibility(View.VISIBLE);
				tvDriveTakePhoto.setVisibility(View.VISIBLE);
				llReason.setVisibility(View.GONE);
				InputMethodManager inputMethodManager = (InputMethodManager) etCarBrand
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				etCarBrand.requestFocus();
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.SHOW_FORCED);
			}

		} else {
			// Reached when the Intent has no extras; plate and carID keep their defaults, so the
			// upload sends a null plate.
			bDrive = true;
			bIdentify1 = false;
			bIdentify2 = false;
			llIdentify1Control.setVisibility(View.GONE);
			llIdentify2Control.setVisibility(View.GONE);
			llDriveControl.setVisibility(View.VISIBLE);
			etCarBrand.setEnabled(true);
			etCarModel.setEnabled(true);
			etEngineNum.setEnabled(true);
			ivVehicleTakePhoto.setEnabled(true);
			ivDriveTakePhoto.setEnabled(true);
			btnOK.setVisibility(View.VISIBLE);
			llState.setVisibility(View.GONE);
			flVehicleLicence.setVisibility(View.GONE);
			flDrive.setVisibility(View.GONE);
			ivVehicleTakePhoto.setVisibility(View.VISIBLE);
			tvVehicleTakePhoto.setVisibility(View.VISIBLE);
			ivDriveTakePhoto.setVisibility(View.VISIBLE);
			tvDriveTakePhoto.setVisibility(View.VISIBLE);
			llReason.setVisibility(View.GONE);
			InputMethodManager inputMethodManager = (InputMethodManager) etCarBrand
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			etCarBrand.requestFocus();
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.SHOW_FORCED);

		}
	}

	/**
	 * Every photo container, whether the outer row or its inner frame, opens the same chooser,
	 * which maps the id back to its slot.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			certificate();

			break;

		case R.id.ll_vehicle_licence:

		case R.id.fl_vehicle_licence:

		case R.id.ll_identify1:

		case R.id.fl_identify1:

		case R.id.ll_identify2:

		case R.id.fl_identify2:

		case R.id.ll_drive:

		case R.id.fl_drive:
			showRadioDialog(v.getId());
			break;
		case R.id.iv_clear_car_brand:
			etCarBrand.setText("");
			ivClearCarBrand.setVisibility(View.GONE);
			break;
		case R.id.iv_clear_car_model:
			etCarModel.setText("");
			ivClearCarModel.setVisibility(View.GONE);
			break;
		case R.id.iv_clear_engine_num:
			etEngineNum.setText("");
			ivClearEngineNum.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Uses the type set by the chooser; both routes pass params as an action extra and return
	 * through onActivityResult with the slot's request code.
	 */
	private void gotoCameraActivity(String params, int requestCode) {
		if (type == 0) {
			startActivityForResult(new Intent(CarCertificateActivity.this,
					CameraActivity.class).putExtra("action", params),
					requestCode);
		} else {
			fromAlbum(CarCertificateActivity.this, params, requestCode);
		}
	}

	private void fromAlbum(Activity activity, String params, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.putExtra("action", params);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	private void showRadioDialog(final int viewID) {
		// The listener captures viewID, so each dialog launches the picker for the slot that
		// opened it, after storing the chosen option index in type.
		radioDialog.setItems(radioItems,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						type = which;
						dialog.dismiss();
						switch (viewID) {
						case R.id.ll_vehicle_licence:
						case R.id.fl_vehicle_licence:
							gotoCameraActivity(
									"vehicle", TAKE_PHOTO_FROM_VEHICLE_LICENCE);
							break;
						case R.id.ll_identify1:
						case R.id.fl_identify1:
							gotoCameraActivity(
									"identify1", TAKE_PHOTO_FROM_IDENTIFY_1);
							break;
						case R.id.ll_identify2:
						case R.id.fl_identify2:
							gotoCameraActivity(
									"identify2", TAKE_PHOTO_FROM_IDENTIFY_2);
							break;
						case R.id.ll_drive:
						case R.id.fl_drive:
							gotoCameraActivity(
									"drive", TAKE_PHOTO_FROM_DRIVE);
							break;
						}
					}
				});
		// A new dialog is created from the shared builder on each call.
		alertDialog = radioDialog.create();
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	/**
	 * Turns a returned image into the slot's upload file: decode, process with ImageUtil, size the
	 * container, save under carID plus slot name, record in pics and display.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers return early and leave the slot and pics unchanged.
		if (resultCode != RESULT_OK)
			return;
		Bitmap bitmap = null;
		// The camera route returns a file path in the "path" extra; the album route returns a Uri
		// whose stream is decoded. A failure there leaves bitmap null, which ends at the toast
		// below.
		if (type == 0) {
			fileURL = data.getStringExtra("path");
			if (fileURL != null && !fileURL.isEmpty())
				bitmap = BitmapFactory.decodeFile(fileURL);
		} else {
			Uri uri;
			try {
				uri = data.getData();
				bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(uri));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CarCertificateActivity.this, "程序崩溃",
						Toast.LENGTH_SHORT).show();
			}
		}
		Bitmap tmpBitmap = null;
		if (bitmap != null) {
			// The processed image from ImageUtil.createBitmap, not the raw one, is what gets
			// sized, saved and uploaded.
			tmpBitmap = ImageUtil.createBitmap(bitmap,
					BitmapFactory.decodeResource(this.getResources(),
							R.drawable.examine_img), "");
		}
		// If decoding or processing failed, both bitmaps are left as they are and nothing is
		// saved, so past this check bitmap is also non-null.
		if (tmpBitmap == null) {
			showToast("图片生成失败，请检查是否空间不足");
			return;
		}
		// Cases 1 to 4 match the TAKE_PHOTO_FROM_* constants; any other code still reaches the
		// recycle calls below.
		switch (requestCode) {
		case 1:// 行驶证绑定，并跳转界面返回结果处理
			int imageWidthVehicleLicence = tmpBitmap.getWidth();
			int imageHeightVehicleLicence = tmpBitmap.getHeight();
			// Same 225-wide sizing as in onCreate, computed from the processed bitmap's own
			// dimensions.
			llVehicleLicence.setLayoutParams(new LinearLayout.LayoutParams(
					PelraraApplication.getFixPx(this, (int) 225), PelraraApplication
							.getFixPx(this, (int) imageHeightVehicleLicence
									* 225 / imageWidthVehicleLicence)));
			// Because the name is fixed per car and slot, a retake overwrites the same file and
			// pics keeps one entry per slot.
			vLicenceURL = FileUtil.saveBitmap(tmpBitmap, carID + "vehicle");
			pics.put("vLicence", vLicenceURL);
			bitmapUtils.clearCache();
			bitmapUtils.display(ivVehicleLicence, vLicenceURL);
			flVehicleLicence.setVisibility(View.VISIBLE);
			flVehicleLicence.setEnabled(true);
			ivVehicleTakePhoto.setVisibility(View.GONE);
			tvVehicleTakePhoto.setVisibility(View.GONE);
			break;
		case 2:
			int imageWidthIdentify1 = tmpBitmap.getWidth();
			int imageHeightIdentify1 = tmpBitmap.getHeight();
			llIdentify1.setLayoutParams(new LinearLayout.LayoutParams(
					PelraraApplication.getFixPx(this, (int) 225), PelraraApplication
							.getFixPx(this, (int) imageHeightIdentify1 * 225
									/ imageWidthIdentify1)));
			identifyURL1 = FileUtil.saveBitmap(tmpBitmap, carID + "identify1");
			pics.put("idCardFace", identifyURL1);
			bitmapUtils.clearCache();
			bitmapUtils.display(ivIdentify1, identifyURL1);
			flIdentify1.setVisibility(View.VISIBLE);
			flIdentify1.setEnabled(true);
			ivIdentify1TakePhoto.setVisibility(View.GONE);
			tvIdentify1TakePhoto.setVisibility(View.GONE);
			break;
		case 3:
			int imageWidthIdentify2 = tmpBitmap.getWidth();
			int imageHeightIdentify2 = tmpBitmap.getHeight();
			llIdentify2.setLayoutParams(new LinearLayout.LayoutParams(
					PelraraApplication.getFixPx(this, (int) 225), PelraraApplication
							.getFixPx(this, (int) imageHeightIdentify2 * 225
									/ imageWidthIdentify2)));
			identifyURL2 = FileUtil.saveBitmap(tmpBitmap, carID + "identify2");
			pics.put("idCardCon", identifyURL2);
			bitmapUtils.clearCache();
			bitmapUtils.display(ivIdentify2, identifyURL2);
			flIdentify2.setVisibility(View.VISIBLE);
			flIdentify2.setEnabled(true);
			ivIdentify2TakePhoto.setVisibility(View.GONE);
			tvIdentify2TakePhoto.setVisibility(View.GONE);
			break;
		case 4:// 驾驶证绑定，并跳转界面返回结果处理
			int imageWidthDrive = tmpBitmap.getWidth();
			int imageHeightDrive = tmpBitmap.getHeight();
			llDrive.setLayoutParams(new LinearLayout.LayoutParams(
					PelraraApplication.getFixPx(this, (int) 225), PelraraApplication
							.getFixPx(this, (int) imageHeightDrive * 225
									/ imageWidthDrive)));
			driveURL = FileUtil.saveBitmap(tmpBitmap, carID + "drive");
			pics.put("dLicence", driveURL);
			bitmapUtils.clearCache();
			bitmapUtils.display(ivDrive, driveURL);
			flDrive.setVisibility(View.VISIBLE);
			flDrive.setEnabled(true);
			ivDriveTakePhoto.setVisibility(View.GONE);
			tvDriveTakePhoto.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Both bitmaps are recycled after saving; the views show the saved file through
		// bitmapUtils, not these objects.
		tmpBitmap.recycle();
		bitmap.recycle();
	}

	/**
	 * Sends the form fields and every photo in pics as one upload. On success it broadcasts the
	 * apply-success action and closes; on failure it shows the server message.
	 */
	protected void certificate() {
		// verify() also trims the three text fields into carBrand, carModel and engineNum, so it
		// must run before the params are built.
		if (verify()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appUserID", Integer.toString(UserConfig.getUserID()));
			params.put("plate", plate);
			params.put("carBrand", carBrand);
			params.put("carSeries", carModel);
			params.put("carEngine", engineNum);
			pd.show(getResources().getString(R.string.pd_sumbit));
			// The progress dialog is non-cancelable, so both the response callback and the
			// network-check failure callback hide it.
			NetUtil.uploadFile(this, NetUrl.certificateCarInfo(), params, pics,
					BaseBO.class, new NetUtil.NetListenerT() {
						@Override
						public <T> void onResponse(T response) {
							pd.hide();
							BaseBO result = (BaseBO) response;
							if (result.success) {
								Intent i = new Intent(
		                                "cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CAR_CERTIFY_SUCCESS");
								sendBroadcast(i);
								finish();
							} else {
								showToast(result.message);
							}
						}
					}, new OnNetCheckListener() {
						@Override
						public void netCheckER() {
							pd.hide();
						}
					});
		}
	}

	/**
	 * 车主认证添加，提交前校验照片，不允许为空
	 * 
	 * @return 是否验证成功
	 */
	private boolean verify() {
		// The text fields are trimmed but not required; only photos are checked.
		carBrand = etCarBrand.getText().toString().trim();
		carModel = etCarModel.getText().toString().trim();
		engineNum = etEngineNum.getText().toString().trim();
		// Photo checks apply only to new certificates. A resubmission after rejection needs no new
		// photos, and pics may then be empty.
		if (certificate == null) {
			if (vLicenceURL == null || vLicenceURL.length() == 0) {
				showToast("请上传行驶证照片。");
				return false;
			}
		}
		// With certificate null bDrive is always true, so a missing driving licence path fails
		// here.
		if (certificate == null) {
			if ((driveURL == null || driveURL.length() == 0) && bDrive == true) {
				showToast("请上传驾驶证照片。");
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog before the activity is destroyed, in case an upload is
		// still running.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Ends the Umeng page session named by TAG before the activity pauses; onResume starts it
		// again after the parent call.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		// Saves only non-empty paths, so onCreate finds null for a slot that has no photo and
		// leaves it untouched.
		if (vLicenceURL != null && !vLicenceURL.isEmpty())
			savedState.putString("vLicenceURL", this.vLicenceURL);
		if (driveURL != null && !driveURL.isEmpty())
			savedState.putString("driveURL", this.driveURL);
		super.onSaveInstanceState(savedState);
	}


    /**
     * Performs the same dispatch as onClick for the same view ids, so a change to one switch
     * should be matched in the other.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                certificate();
                break;
            case R.id.ll_vehicle_licence:
            case R.id.fl_vehicle_licence:
            case R.id.ll_identify1:
            case R.id.fl_identify1:
            case R.id.ll_identify2:
            case R.id.fl_identify2:
            case R.id.ll_drive:
            case R.id.fl_drive:
                showRadioDialog(view.getId());
                break;
            case R.id.iv_clear_car_brand:
                etCarBrand.setText("");
                ivClearCarBrand.setVisibility(View.GONE);
                break;
            case R.id.iv_clear_car_model:
                etCarModel.setText("");
                ivClearCarModel.setVisibility(View.GONE);
                break;
            case R.id.iv_clear_engine_num:
                etEngineNum.setText("");
                ivClearEngineNum.setVisibility(View.GONE);
                break;
        }
    }
}
