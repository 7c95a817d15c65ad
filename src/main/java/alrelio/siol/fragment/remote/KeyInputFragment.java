package alrelio.siol.fragment.remote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import alrelio.siol.fragment.RemoteFragment;
import alrelio.siol.view.AlrelioButton;
import alrelio.siol.view.RemoteControlView;

public class KeyInputFragment extends Fragment implements View.OnClickListener {

    RemoteControlView remoteControlView;
    LinearLayout roundHolder;
    EditText editText;
    private Handler handler;
    private String pendingKey = "";
    Runnable keyRepeater = new Runnable() {

        @Override
        public void run() {
            if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
                Log.d("KEY_send", pendingKey);
                getRemoteHost().remoteService.sendKey(pendingKey);
                handler.postDelayed(this, 200);
            }
        }

    };


    public static KeyInputPageFragment newInstance() {
        return new KeyInputPageFragment();
    }

    void setupListeners() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {


                    Log.d("KEY", "enter");

                    if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
                        getRemoteHost().remoteService.sendKey("ok");

                    }


                    handled = true;
                }
                return handled;
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (before > count) {
                    for (int i = count; i < before; i++)
                        if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
                            getRemoteHost().remoteService.sendKey("delete");
                            Log.d("KEY", "delete");
                        }
                } else {
                    int pos = start + count;
                    if (pos > 0) {
                        if (sequence.subSequence(pos - 1, pos).toString().equalsIgnoreCase("\n")) {
                            if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
                                Log.d("KEY", "enter");
                                getRemoteHost().remoteService.sendKey("ok");
                            }
                        } else if (count > 0) {
                            if (String.valueOf(sequence.charAt(pos - 1)).matches("\\d")){
                                if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
                                    Log.d("KEY>", "number " + toUnicodeEscape(sequence.charAt(pos -1)));
                                    getRemoteHost().remoteService.sendKeyboardChar("0x003" + String.valueOf(sequence.charAt(pos - 1)));
                                }
                            } else if (!String.valueOf(sequence.charAt(pos - 1)).equals(" ")) {
                                if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
                                    Log.d("KEY> ", ">" + sequence.charAt(pos - 1) + "<");
                                    getRemoteHost().remoteService.sendKey(String.valueOf(sequence.charAt(pos - 1)));
                                }
                            } else {
                                if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
                                    Log.d("KEY>", "space");
                                    getRemoteHost().remoteService.sendKeyboardChar("0x0020");
                                }
                            }

                        }
                    }
                }


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });

        // Hide inputmethod when edit text loses focus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        remoteControlView.setListeners(getRemoteHost().getVibrator(), new RemoteControlView.RemoteKeyListener() {
            @Override
            public void onUp() {
                pendingKey = "up";
                startRepeat();
            }

            @Override
            public void onDown() {
                pendingKey = "down";
                startRepeat();
            }

            @Override
            public void onLeft() {
                pendingKey = "left";
                startRepeat();
            }

            @Override
            public void onRight() {
                pendingKey = "right";
                startRepeat();
            }

            @Override
            public void onOk() {
                if (getRemoteHost() != null && getRemoteHost().remoteService != null)
                    getRemoteHost().remoteService.sendKey("ok");
            }

            @Override
            public void onRelease() {
                stopRepeat();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }


    private RemoteFragment getRemoteHost() {
        return getParentFragment() instanceof RemoteDialogFragment ? (RemoteFragment) getParentFragment().getParentFragment() : (RemoteFragment) getParentFragment();
    }


    private String toUnicodeEscape(char c) {
        return c < 0x10 ? "\\u000" + Integer.toHexString(c)
                : c < 0x100 ? "\\u00" + Integer.toHexString(c)
                :  c < 0x1000 ? "\\u0" + Integer.toHexString(c)
                : "\\u" + Integer.toHexString(c);
    }

    @Override
    public void onResume() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        editText.requestFocus();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        if (AlrelioButton.class.isAssignableFrom(view.getClass())) {
            AlrelioButton button = (AlrelioButton) view;
            Log.d("send: ", button.getKey());
            if (getRemoteHost() != null && getRemoteHost().remoteService != null)
                getRemoteHost().remoteService.sendKey(button.getKey());
        }
    }

    private void startRepeat() {
        keyRepeater.run();
    }

    private void stopRepeat() {
        handler.removeCallbacks(keyRepeater);
    }


    void sendPlayPause() {
        if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
            getRemoteHost().remoteService.sendKey("play_pause");
        }
    }

    void sendPrev() {
        if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
            getRemoteHost().remoteService.sendKey("prev");
        }
    }

    void sendNext() {
        if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
            getRemoteHost().remoteService.sendKey("next");
        }
    }

    void sendBack() {
        if (getRemoteHost() != null && getRemoteHost().remoteService != null) {
            getRemoteHost().remoteService.sendKey("back");
        }
    }

 }
